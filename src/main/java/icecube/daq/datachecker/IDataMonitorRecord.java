package icecube.daq.datachecker;

import icecube.daq.payload.IDOMID;
import icecube.daq.payload.IUTCTime;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

/**
 * Monitoring record of the records of a DOMID.
 */
public interface IDataMonitorRecord
{    
    /**
     * The DOM this record is for, as an IDOMID. The two methods below give it as a String and as a
     * long.
     */
    public IDOMID getDomID();

    public String getDomIDAsString();

    public long getDomIDAsLong();

    /**
     * Returns the first UTCTime of the records.
     * @return the UTCTime of the very first hit.
     */
    public IUTCTime getFirstTime();

    /**
     * Returns the last UTCTime of the records.
     * @return the UTCTime of the very last hit.
     */
    public IUTCTime getLastTime();


    /**
     * Returns active time in sec
     */
    public double getActiveTimeInSec();

    /**
     * Returns Number of records which was got in the active time.
     */ 
    public int getNumberOfRecords();

    /**
     * Returns averaged record rate.
     */ 
    public double getAveragedRecordRate();

    /**
     * Returns a List of UTCTimes of records.
     * @return UTCTime list.
     */ 
    public List getUTCTimes();

    /**
     * Returns averaged active time in sec.
     * @return averaged active time.
     */ 
    public double getMeanActiveTime();

    /**
     * Returns averaged record rate
     * @return averaged record rate
     */
    public double getMeanAveragedRate();

    /**
     * Returns averaged number of records
     * @return averaged number of records
     */
    public double getMeanNRecords();


    /**
     * Returns RMS active time in sec.
     * @return RMS active time.
     */
    public double getRMSActiveTime();

    /**
     * Returns RMS record rate
     * @return RMS record rate
     */
    public double getRMSAveragedRate();

   /**
     * Returns RMS number of records
     * @return RMS number of records
     */
    public double getRMSNRecords();

    /**
     * Returns sigma active time in sec.
     * @return sigma active time.
     */
    public double getSigmaActiveTime();

    /**
     * Returns sigma record rate
     * @return sigma record rate
     */
    public double getSigmaAveragedRate();

   /**
     * Returns sigma number of records
     * @return sigma number of records
     */
    public double getSigmaNRecords();

   /**
     * Returns binsize for active time 
     * @return binsize for active time
     */
    public double getActiveTimeBinSize();

   /**
     * Returns binsize for record rate
     * @return binsize for record rate
     */
    public double getAveragedRateBinSize();

   /**
     * Returns binsize for number of records
     * @return binsize for number of records
     */
    public double getNRecordsBinSize();
    
    /**
     * Writes this monitor record to the writer. Implementations may throw IOException, which
     * callers must handle.
     */
    public void printMonitorRecord(Writer writer)
	throws IOException;

}
