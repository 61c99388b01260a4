package icecube.daq.datachecker;

import java.io.IOException;
import java.io.Writer;

//-----------------------------------------------------------
// class: MonitorDataAsciiRecord
//-----------------------------------------------------------
/**
 *
 * Records continuous DOMMB ASCII monitoring format at a given DomId
 */
public class MonitorDataAsciiRecord
    extends                BasicDataMonitorRecord
{
    /**
     *
     * Constructor creates MonitorDataAsciiRecord object at a given domID
     *
     * @param  lDomID: long Value of relevant Dom ID
     */
    public MonitorDataAsciiRecord(long lDomID)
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
        // Each line is tagged AsciiMon so it can be told apart from the other per-type summaries
        // printed under the same DOM. The parent record calls setIndent before this, so these
        // lines nest under its own summary.
        out.write(ms_indent + "AsciiMon : First record UTC time: " + getFirstTime().getUTCTimeAsLong() + "\n");
        out.write(ms_indent + "AsciiMon : Last  record UTC time: " + getLastTime().getUTCTimeAsLong() + "\n");
        out.write(ms_indent + "AsciiMon : Active time in [sec] : " + getActiveTimeInSec() + "\n");
        out.write(ms_indent + "AsciiMon : number of records    : " + getNumberOfRecords() + "\n");
        out.write(ms_indent + "AsciiMon : Record Rate (per sec): " + getAveragedRecordRate() + "\n");
	}
}
