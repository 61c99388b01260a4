package icecube.daq.datachecker;

import icecube.daq.payload.IDOMID;
import icecube.daq.payload.IUTCTime;
import icecube.daq.payload.impl.UTCTime8B;
import icecube.daq.payload.splicer.Payload;
import icecube.daq.trigger.impl.DOMID8B;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of every data monitor record: keeps the times of the records of one DOM. Mean, RMS and
 * sigma are taken over all records of the same concrete class, so any one record gives the
 * screening ranges of all DOMs.
 */
public class BasicDataMonitorRecord implements IDataMonitorRecord
{
    private static final int ACTIVE_TIME = 0;
    private static final int AVERAGED_RATE = 1;
    private static final int N_RECORDS = 2;

    /** Every record made so far, one list per concrete class. */
    private static final Map mt_AllRecords = new HashMap();

    /** Written before every printed line. */
    protected String ms_indent = "";

    private IDOMID mt_DomID;

    private long ml_FirstTime = 0;

    private long ml_LastTime = 0;

    private int mi_NRecords = 0;

    private List mt_UTCTimes = new ArrayList();

    public BasicDataMonitorRecord(long domId)
    {
        mt_DomID = new DOMID8B(domId);

        List records = (List) mt_AllRecords.get(getClass());
        if (records == null) {
            records = new ArrayList();
            mt_AllRecords.put(getClass(), records);
        }
        records.add(this);
    }

    /**
     * Adds one record at the given UTC time.
     */
    public void addRecord(long utcTime)
    {
        addRecord(utcTime, 1);
    }

    /**
     * Adds n records at the given UTC time.
     */
    public void addRecord(long utcTime, int n)
    {
        if (mt_UTCTimes.isEmpty() || utcTime < ml_FirstTime) {
            ml_FirstTime = utcTime;
        }
        if (mt_UTCTimes.isEmpty() || utcTime > ml_LastTime) {
            ml_LastTime = utcTime;
        }
        mt_UTCTimes.add(new UTCTime8B(utcTime));
        mi_NRecords += n;
    }

    /**
     * Adds one record at the payload's UTC time.
     */
    public void addRecord(Payload payload)
        throws Exception
    {
        addRecord(payload.getPayloadTimeUTC().getUTCTimeAsLong());
    }

    /** Makes the printed lines one step deeper. */
    public void indent()
    {
        ms_indent += "    ";
    }

    public String getIndent()
    {
        return ms_indent;
    }

    public void setIndent(String indent)
    {
        ms_indent = indent;
    }

    public IDOMID getDomID()
    {
        return mt_DomID;
    }

    public String getDomIDAsString()
    {
        return mt_DomID.getDomIDAsString();
    }

    public long getDomIDAsLong()
    {
        return mt_DomID.getDomIDAsLong();
    }

    public IUTCTime getFirstTime()
    {
        return new UTCTime8B(ml_FirstTime);
    }

    public IUTCTime getLastTime()
    {
        return new UTCTime8B(ml_LastTime);
    }

    public double getActiveTimeInSec()
    {
        return getLastTime().timeDiff_ns(getFirstTime()) * 1.0e-9;
    }

    public int getNumberOfRecords()
    {
        return mi_NRecords;
    }

    public double getAveragedRecordRate()
    {
        return mi_NRecords / getActiveTimeInSec();
    }

    public List getUTCTimes()
    {
        return mt_UTCTimes;
    }

    private double getValue(int which)
    {
        if (which == ACTIVE_TIME) {
            return getActiveTimeInSec();
        } else if (which == AVERAGED_RATE) {
            return getAveragedRecordRate();
        }
        return getNumberOfRecords();
    }

    /**
     * Mean, RMS (dividing by N) and sigma (dividing by N - 1, 0 for one record) of a value over
     * all records of this record's class.
     */
    private double[] getStatistics(int which)
    {
        List records = (List) mt_AllRecords.get(getClass());
        int n = records.size();

        double sum = 0.0;
        for (int i = 0; i < n; i++) {
            sum += ((BasicDataMonitorRecord) records.get(i)).getValue(which);
        }
        double mean = sum / n;

        double sumSq = 0.0;
        for (int i = 0; i < n; i++) {
            double diff = ((BasicDataMonitorRecord) records.get(i)).getValue(which) - mean;
            sumSq += diff * diff;
        }
        double sigma = (n > 1) ? Math.sqrt(sumSq / (n - 1)) : 0.0;
        return new double[] {mean, Math.sqrt(sumSq / n), sigma};
    }

    /** A tenth of the RMS, or 1.0 where the RMS is 0. */
    private double getBinSize(int which)
    {
        double rms = getStatistics(which)[1];
        return (rms == 0.0) ? 1.0 : 0.1 * rms;
    }

    public double getMeanActiveTime()
    {
        return getStatistics(ACTIVE_TIME)[0];
    }

    public double getMeanAveragedRate()
    {
        return getStatistics(AVERAGED_RATE)[0];
    }

    public double getMeanNRecords()
    {
        return getStatistics(N_RECORDS)[0];
    }

    public double getRMSActiveTime()
    {
        return getStatistics(ACTIVE_TIME)[1];
    }

    public double getRMSAveragedRate()
    {
        return getStatistics(AVERAGED_RATE)[1];
    }

    public double getRMSNRecords()
    {
        return getStatistics(N_RECORDS)[1];
    }

    public double getSigmaActiveTime()
    {
        return getStatistics(ACTIVE_TIME)[2];
    }

    public double getSigmaAveragedRate()
    {
        return getStatistics(AVERAGED_RATE)[2];
    }

    public double getSigmaNRecords()
    {
        return getStatistics(N_RECORDS)[2];
    }

    public double getActiveTimeBinSize()
    {
        return getBinSize(ACTIVE_TIME);
    }

    public double getAveragedRateBinSize()
    {
        return getBinSize(AVERAGED_RATE);
    }

    public double getNRecordsBinSize()
    {
        return getBinSize(N_RECORDS);
    }

    /**
     * Writes the DOM id and the summary values, one per line after the indent.
     */
    public void printMonitorRecord(Writer out)
        throws IOException
    {
        out.write(ms_indent + "DOM ID                       : " + getDomIDAsString() + "\n");
        out.write(ms_indent + "First record UTC time        : " + getFirstTime().getUTCTimeAsLong() + "\n");
        out.write(ms_indent + "Last  record UTC time        : " + getLastTime().getUTCTimeAsLong() + "\n");
        out.write(ms_indent + "Active time in [sec]         : " + getActiveTimeInSec() + "\n");
        out.write(ms_indent + "number of records            : " + getNumberOfRecords() + "\n");
        out.write(ms_indent + "Record Rate (per sec)        : " + getAveragedRecordRate() + "\n");
    }
}
