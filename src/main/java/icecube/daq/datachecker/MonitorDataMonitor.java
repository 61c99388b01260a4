/*
 * Reads monitor payloads from an input file, groups them by DOM into MonitorDataMonitorRecord
 * objects, screens the grouped records and writes a summary to an output writer. main loads the
 * configuration and DOM database singletons, then runs the tasks initialize, processEvents,
 * analyzeTheRun and finish in that order through executeTask. initialize opens both files and
 * empties the map, processOneEvent reads and stores one payload, analyzeTheRun screens and dumps
 * the map, and finish closes both streams. The DOM-keyed map is the only state these steps share,
 * so it must be filled before analyzeTheRun reads it.
 */
package icecube.daq.datachecker;

import icecube.daq.payload.IDOMID;
import icecube.daq.payload.impl.MonitorPayload;
import icecube.icebucket.logging.LoggingConsumer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MonitorDataMonitor
    extends AbstractDataMonitor
{
    private String ms_InputFileName = null;
    private String ms_OutputFileName = null;

    /**
     * Maps the string form of a DOM ID to its MonitorDataMonitorRecord; only storeMonitorRecord
     * adds entries, one per distinct DOM.
     */
    private Map mt_MonRecords = new HashMap();

    private static final Log mt_log = LogFactory.getLog(MonitorDataMonitor.class);

    public MonitorDataMonitor(String sInputFileName, String sOutputFileName)
    {
        super();

        ms_InputFileName = sInputFileName;

        ms_OutputFileName = sOutputFileName;
    }

    public void initialize()
    {
        openInputFile(ms_InputFileName);

        //tell the super class to open this file.
        openWriter(ms_OutputFileName);

        // Emptying the map here keeps records left from an earlier run out of the next summary.
        mt_MonRecords.clear();
    }

    public void processOneEvent()
    {
        //call the super class method and get the next payload from this file.
        MonitorPayload payload = null;

        try
        {
            // The input must hold only monitor payloads: any other payload type makes this cast
            // throw ClassCastException, which is not an IOException and so is not caught below.
            payload = (MonitorPayload) super.readNextPayload();
        }
        catch (IOException e)
        {
            mt_log.error(
                new StringBuffer().append("Failed to read next event").append(e).toString());

            e.printStackTrace();

            // A read failure is logged and ends this call without storing anything.
            return;
        }

        // A null payload means nothing was read, so nothing is stored.
        if (payload == null)
        {
            return;
        }

        try
        {
            // If loading the payload's fields throws, the error is only logged and the payload is
            // still passed on to storeMonitorRecord below.
            payload.loadPayload();
        }
        catch (Exception e)
        {
            mt_log.error(
                new StringBuffer().append("failed to loadPayload").append(e).toString());
        }

        //stash the payload in the map.
        storeMonitorRecord(payload);

        return;
    }

    private void storeMonitorRecord(MonitorPayload payload)
    {
        IDOMID domID = payload.getDomId();

        String sdomid = domID.getDomIDAsString();

        long ldomid = domID.getDomIDAsLong();

        //get MonitorDataMonitorRecord at mdomID
        MonitorDataMonitorRecord monRec = null;

        // Records are keyed by the string form of the ID but built with its long form; the first
        // payload for a DOM creates its record and every later payload for that DOM reuses it.
        if (!mt_MonRecords.containsKey(sdomid))
        {
            monRec = new MonitorDataMonitorRecord(ldomid);
            mt_MonRecords.put(sdomid, monRec);
        }
        else
        {
            monRec = (MonitorDataMonitorRecord) mt_MonRecords.get(sdomid);
        }

        // Reached only if the map holds null for this key, which the put above never stores.
        if (monRec == null) //error case
        {
            return;
        }

        //add payload to the retrieved monitor record
        try
        {
            // A failure inside the record is logged, so one bad payload does not stop the run.
            monRec.addRecord(payload);
        }
        catch (Exception e)
        {
            mt_log.error(
                "failed to addRecord", e);
        }
    }

    public void analyzeTheRun()
    {
        // Screening runs over the whole map before any summary line is written.
        BasicDataAnalyzer analyzer = new BasicDataAnalyzer(mt_MonRecords);
        analyzer.screening();

        //write out the data to output stream.
        try
        {
            // If writing the header fails, the error is logged and the record dump below still
            // runs.
            mt_Writer.write(
                "*------------------------------------------------------------*\n");
            mt_Writer.write("summary of monitor records\n");
        }
        catch (IOException e)
        {
            mt_log.error("mt_Writer.write failed", e);
        }
        super.dumpMonitorRecord(mt_MonRecords);
    }

    public void finish()
    {
        closeInputFile();

        closeWriter();

        // Clearing the map after closing the streams releases every per-DOM record.
        mt_MonRecords.clear();
    }

    public static void main(String[] args)
    {
        LoggingConsumer.installDefaultLogger("DEBUG");

        //default configuration, nickname and rate files
        String basedir = "./triggerUtil/resources/datachecker/";
        String configxml =
            basedir + "files/DAQConfig_20060519_002537_0.xml";
        String nicknamefile = basedir+"files/nicknames.txt";
        String lcRatefile = basedir+"files/lc-rates-for-muon-run-29817.dat";
        String noiseRatefile =
            basedir+"files/rates-darknoise-run-29958-no-deadtime-may-14.dat";

        // Arguments are positional: input file, output file, configuration XML, nickname file, LC
        // rate file, noise rate file; each missing trailing argument keeps its default, so three
        // arguments replace only the configuration XML and leave both rate files and the nickname
        // file at their defaults.
        if (args.length >= 1)
        {
            String sInputFile = args[0];
            String sOutputFile = null;
            if (args.length > 1)
            {
                sOutputFile = args[1];
            }
            if (args.length > 2)
            {
                configxml = args[2];
            }
            if (args.length > 3)
            {
                nicknamefile = args[3];
            }
            if (args.length > 4)
            {
                lcRatefile = args[4];
            }
            if (args.length > 5)
            {
                noiseRatefile = args[5];
            }

            System.err.println("configxml file name is " + configxml);

            //create instances of singleton classes
            DAQConfigRecord.getInstance(configxml);
            // The configuration and DOM database singletons are created before the monitor runs,
            // and the DOM database is filled with LC and noise rates from the two rate files.
            DOMDatabase database = DOMDatabase.getInstance(nicknamefile);
            database.fillLCRate(lcRatefile);
            database.fillNoiseRate(noiseRatefile);
            //end of singleton creations

            MonitorDataMonitor mon =
                new MonitorDataMonitor(sInputFile, sOutputFile);

            // execute the analysis ....
            mon.executeTask("initialize");

            mon.executeTask("processEvents");

            mon.executeTask("analyzeTheRun");

            mon.executeTask("finish");

            // return the results ...
            int nErrors = DataQualityErrorHandler.getNErrors();
            int nWarns = DataQualityWarningHandler.getNErrors();

            // The run passes only when both handlers report zero; otherwise warnings are dumped
            // before errors, and each dump appears only when its own count is above zero.
            if ( (nErrors == 0) && (nWarns == 0))
            {
                System.err.println("********************");
                System.err.println("*   PASSED (^-^)   *");
                System.err.println("********************");
            }
            else
            {
                System.err.println("********************");
                System.err.println("*   FAILED (T_T)   *");
                System.err.println("********************");

                if (nWarns > 0)
                {
                    System.err.println("Number of Warnings ... " + nWarns);
                    DataQualityWarningHandler.dumpErrors();
                }

                if (nErrors > 0)
                {
                    System.err.println("Number of Errors ..... " + nErrors);
                    DataQualityErrorHandler.dumpErrors();
                }
            }

        }
        else //show user the messages
        {

            System.out.println(
                "Usage: java -cp <jar-name> icecube.daq.payload.AbstractDataMonitor <input-file> [<output-file>]");
            System.out.println(
                "       <input-file> is a file containing valid Payload's");
            System.out.println(
                "       [<output-file>] -optional- is the name of the file to output dump.");
            System.out.println(
                "                      if not included then dump goes to stdout.");
        }
    }
}
