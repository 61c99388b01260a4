package icecube.daq.datachecker;

import java.io.IOException;
import java.io.Writer;

//-----------------------------------------------------------
// class: MonitorDataConfigRecord
//-----------------------------------------------------------
/**
 *
 * Records continuous Configuration ASCII monitoring format at a given DomId
 */
public class MonitorDataConfigRecord
    extends                BasicDataMonitorRecord
{
    /**
     *
     * Constructor creates MonitorDataConfigRecord object at a given domID
     *
     * @param  lDomID: long Value of relevant Dom ID
     */
    public MonitorDataConfigRecord(long lDomID)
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
        // Each line is tagged ConfigMon to keep it apart from the other per-type summaries of the
        // same DOM. The indent is set by the parent record just before this call, so the block
        // nests under it.
        out.write(ms_indent + "ConfigMon : First record UTC time: " + getFirstTime().getUTCTimeAsLong() + "\n");
        out.write(ms_indent + "ConfigMon : Last  record UTC time: " + getLastTime().getUTCTimeAsLong() + "\n");
        out.write(ms_indent + "ConfigMon : Active time in [sec] : " + getActiveTimeInSec() + "\n");
        out.write(ms_indent + "ConfigMon : number of records    : " + getNumberOfRecords() + "\n");
        out.write(ms_indent + "ConfigMon : Record Rate (per sec): " + getAveragedRecordRate() + "\n");
	}
}
