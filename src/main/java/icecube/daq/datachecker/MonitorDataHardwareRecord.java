package icecube.daq.datachecker;

import java.io.IOException;
import java.io.Writer;

//-----------------------------------------------------------
// class: MonitorDataHardwareRecord
//-----------------------------------------------------------
/**
 *
 * Records continuous DOMMB hardware monitoring format at a given DomId
 */
public class MonitorDataHardwareRecord
    extends                BasicDataMonitorRecord
{
    /**
     *
     * Constructor creates MonitorDataHardwareRecord object at a given domID
     *
     * @param  lDomID: long Value of relevant Dom ID
     */
    public MonitorDataHardwareRecord(long lDomID)
    {
        //call the super class constructor
        super(lDomID);
    }

    /**
     * prints the monitor record to out-stream
     *
     * @param  out: java.io.Writer object used as output stream
     * @return void
     */
    public void printMonitorRecord(Writer out)
        throws IOException
    {
        // Each line is tagged HardwareMon to keep it apart from the other per-type summaries of
        // the same DOM. The parent record sets the indent just before calling this, so the block
        // nests under its summary.
        out.write(ms_indent + "HardwareMon : First record UTC time: " + getFirstTime().getUTCTimeAsLong() + "\n");
        out.write(ms_indent + "HardwareMon : Last  record UTC time: " + getLastTime().getUTCTimeAsLong() + "\n");
        out.write(ms_indent + "HardwareMon : Active time in [sec] : " + getActiveTimeInSec() + "\n");
        out.write(ms_indent + "HardwareMon : number of records    : " + getNumberOfRecords() + "\n");
        out.write(ms_indent + "HardwareMon : Record Rate (per sec): " + getAveragedRecordRate() + "\n");
	}
}
