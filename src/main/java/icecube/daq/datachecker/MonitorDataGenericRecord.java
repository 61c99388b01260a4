package icecube.daq.datachecker;

import java.io.IOException;
import java.io.Writer;

//-----------------------------------------------------------
// class: MonitorDataGenericRecord
//-----------------------------------------------------------
/**
 *
 * Records continuous DOMMB Generic monitoring format at a given DomId
 */
public class MonitorDataGenericRecord
    extends                BasicDataMonitorRecord
{
    /**
     *
     * Constructor creates MonitorDataGenericRecord object at a given domID
     *
     * @param  lDomID: long Value of relevant Dom ID
     */
    public MonitorDataGenericRecord(long lDomID)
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
        // Each line is tagged GenericMon to keep it apart from the other per-type summaries of the
        // same DOM. The parent record sets the indent just before calling this, so the block nests
        // under its summary.
        out.write(ms_indent + "GenericMon : First record UTC time: " + getFirstTime().getUTCTimeAsLong() + "\n");
        out.write(ms_indent + "GenericMon : Last  record UTC time: " + getLastTime().getUTCTimeAsLong() + "\n");
        out.write(ms_indent + "GenericMon : Active time in [sec] : " + getActiveTimeInSec() + "\n");
        out.write(ms_indent + "GenericMon : number of records    : " + getNumberOfRecords() + "\n");
        out.write(ms_indent + "GenericMon : Record Rate (per sec): " + getAveragedRecordRate() + "\n");
	}
}
