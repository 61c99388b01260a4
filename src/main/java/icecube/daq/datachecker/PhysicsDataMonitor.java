/*
 * Runs a data-quality pass over a binary file of event payloads and writes a per-DOM summary. The
 * base class's executeTask drives the stages in order: initialize opens the input and writer,
 * processEvents reads events, analyzeTheRun screens and dumps, and finish closes both streams.
 * Each event's readout payloads are unpacked into hit payloads. Each hit is filed under its DOM in
 * one shared map of PhysicsDataMonitorRecord objects, which every stage reads or clears.
 */
package icecube.daq.datachecker;

import icecube.daq.eventbuilder.IEventPayload;
import icecube.daq.eventbuilder.impl.ReadoutDataPayload;
import icecube.daq.payload.IDOMID;
import icecube.daq.payload.impl.DomHitEngineeringFormatRecord;
import icecube.daq.payload.splicer.Payload;
import icecube.daq.trigger.IHitDataPayload;
import icecube.daq.trigger.IHitDataRecord;
import icecube.icebucket.logging.LoggingConsumer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/*
///////////////////////////////////////////////////////////////////////////
//
// class PhysicsDataMonitor
//
//      This is the main part of the DataChecker IceTray.
//
//      Currently only the following function has been implemented.
//
//        1. Read in DAQ events from a plain-binary data file,
//        2. Fill Monitor Records,
//        3. Report results to the standard-out
//
*/
public class PhysicsDataMonitor extends AbstractDataMonitor {

    private String ms_InputFileName = null;
    private String ms_OutputFileName = null;
    /**
     * Per-DOM records keyed by the DOM ID string, each value a PhysicsDataMonitorRecord built from
     * the numeric ID. Only storeMonitorRecord fills it, and both initialize and finish empty it,
     * so one instance can be reused for another run.
     */
    private Map mt_DomRecords = new HashMap();
    private static final Log mt_log = LogFactory.getLog(PhysicsDataMonitor.class);

    /*
    // Constructor
    */
    public PhysicsDataMonitor(String sInputFileName, String sOutputFileName) {
        ms_InputFileName = sInputFileName;
        ms_OutputFileName = sOutputFileName;
    }

    /*
    // performes initializations
    */
    public void initialize() {
        openInputFile(ms_InputFileName);
        openWriter(ms_OutputFileName);
        mt_DomRecords.clear();
    }


    /*
    // processes one event
    */
    public void processOneEvent() {
        IEventPayload payload = null;
        try {
            payload = (IEventPayload) super.readNextPayload();
        } catch (IOException e) {
            mt_log.error(new StringBuffer().append("Failed to read next event").append(e).toString());
            e.printStackTrace();
            return;
        }
        // A null payload ends this call without error and leaves the map unchanged.
        if (payload == null) {
            return;
        }

        Vector rodPayloads = payload.getReadoutDataPayloads();

        for (int i=0; i<rodPayloads.size(); i++) {
            ReadoutDataPayload rod = (ReadoutDataPayload) rodPayloads.get(i);

            try
            {
                // A load failure is only logged; the loop still asks this readout for its hit
                // payloads.
                rod.loadPayload();
            } catch (Exception e)
            {
                mt_log.error("Error loadPayload of ReadoutDataPayload",
                    e);
            }

            Vector hitDataPayloads = rod.getDataPayloads();
            for (int j=0; j<hitDataPayloads.size(); j++) {
                Payload hitP = (Payload) hitDataPayloads.get(j);

                try
                {
                    // As with the readout, a failed load is logged and the hit is still cast and
                    // stored.
                    hitP.loadPayload();
                } catch (Exception e)
                {
                    mt_log.error("Error loadPayload of ReadoutDataPayload", e);
                }

                // Every data payload inside a readout must implement IHitDataPayload, or this cast
                // throws ClassCastException out of processOneEvent.
                IHitDataPayload hitDataPayload = (IHitDataPayload) hitP;
                storeMonitorRecord(hitDataPayload);
            }
        }
    }

    /*
    // performes analysis of the whole run and
    // report the results to the out-file.
    */
    public void analyzeTheRun() {
        PhysicsDataAnalyzer analyzer = new PhysicsDataAnalyzer(mt_DomRecords);
        analyzer.screening();
        try {
            // The header lines are tried first; a write failure is logged and the dump still runs.
            mt_Writer.write("*------------------------------------------------------------*\n");
            mt_Writer.write("summary of physics records\n");
        } catch (IOException e) {
            mt_log.error("mt_Writer.write failed", e);
        }

        super.dumpMonitorRecord(mt_DomRecords);
    }

    /*
    // performes finalization and cleanups
    */
    public void finish() {
        closeInputFile();
        closeWriter();
        mt_DomRecords.clear();
    }

    /*
    // store event payload data in MonitorRecords
    */
    private void storeMonitorRecord(IHitDataPayload hitDataPayload) {
            // The DOM ID is read in two forms: the string keys the map and the long seeds a new
            // record.
            IDOMID domID = hitDataPayload.getDOMID();

            String sdomid = domID.getDomIDAsString();
            long ldomid = domID.getDomIDAsLong();

	    IHitDataRecord hitRecord = null;
	    
	    try 
	    {
		    // If fetching the hit record fails, the error is logged and the hit is dropped.
		    hitRecord = hitDataPayload.getHitRecord();
                } catch (Exception e)
                {
                    mt_log.error("Error getting hit record", e);
                    return;
                }
                    
	    DomHitEngineeringFormatRecord domRecord = 
                    (DomHitEngineeringFormatRecord)hitRecord.getRecord();

            PhysicsDataMonitorRecord physRecord = null;
            // Get-or-create: a DOM's first hit creates and registers its record, and later hits
            // reuse it. The record is registered before addRecord, so a DOM whose first add throws
            // still appears in the dump.
            if (!mt_DomRecords.containsKey(sdomid)) {
                    physRecord = new PhysicsDataMonitorRecord(ldomid);
                    mt_DomRecords.put(sdomid, physRecord);
            } else {
                    physRecord = (PhysicsDataMonitorRecord) mt_DomRecords.get(sdomid);
            }

            try {
                // addRecord checks waveform lengths against this DOM's first hit and may raise
                // data-quality errors. An exception from it is logged and the next hit proceeds.
                physRecord.addRecord((Payload) hitDataPayload);
            } catch (Exception e) {
                mt_log.error("failed to addRecord", e);
            }
    }

    /**
     * Main method to run the test
     *
     * @param args the command arguments
     */
    public static void main(String[] args) {

	    LoggingConsumer.installDefaultLogger("DEBUG");	    
	    // Default input files sit under this relative path, so without overriding arguments the
	    // program must start from the directory that holds triggerUtil.
	    final String basedir = "./triggerUtil/resources/datachecker/";
	    String configxml  = 
		basedir+"files/DAQConfig_20060519_002537_0.xml";
	    String nicknamefile  = 
		basedir+"files/nicknames.txt";
	    String lcRatefile = basedir+"files/lc-rates-for-muon-run-29817.dat";
	    String noiseRatefile = 
		basedir+"files/rates-darknoise-run-29958-no-deadtime-may-14.dat";


	    // Arguments are positional: input, output, config XML, nickname file, LC rate file, noise
	    // rate file. For example, two arguments set input and output and keep the four default
	    // paths. One argument leaves the output name null, which the usage text describes as
	    // dumping to stdout.
	    if (args.length >= 1) {
	        String sInputFile = args[0];
	        String sOutputFile = null;
			if (args.length > 1) sOutputFile = args[1];
	        if(args.length > 2) configxml = args[2];
	        if(args.length > 3) nicknamefile = args[3];
	        if(args.length > 4) lcRatefile = args[4];
	        if(args.length > 5) noiseRatefile = args[5];
	        
	        
	        
	        System.err.println("configxml file name is " + configxml);
                // Configuration and the DOM database, with its LC and noise rates, are loaded
                // before the monitor is built and the tasks run.
                DAQConfigRecord config = DAQConfigRecord.getInstance(configxml);
                DOMDatabase database = DOMDatabase.getInstance(nicknamefile);
                database.fillLCRate(lcRatefile);
                database.fillNoiseRate(noiseRatefile);
	        PhysicsDataMonitor mon = new PhysicsDataMonitor(sInputFile, sOutputFile);
	        // Task names are passed as strings in the order the lifecycle needs: initialize,
	        // processEvents, analyzeTheRun, finish.
	        mon.executeTask("initialize");
	        mon.executeTask("processEvents");
	        mon.executeTask("analyzeTheRun");
	        mon.executeTask("finish");

                // run checklists
                int nErrors = DataQualityErrorHandler.getNErrors();
                int nWarns = DataQualityWarningHandler.getNErrors();
                if (nErrors==0 && nWarns==0)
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
                    if (nWarns>0)
                    {
                        System.err.println("Number of Warnings ... " + nWarns);
                        DataQualityWarningHandler.dumpErrors();
                    }
                    if (nErrors>0)
                    {
                        System.err.println("Number of Errors ..... " + nErrors);
                        DataQualityErrorHandler.dumpErrors();
                    }
                }
	    } else {
			System.out.println("Usage: java -cp <jar-name> icecube.daq.payload.AbstractDataMonitor <input-file> [<output-file>]");
			System.out.println("       <input-file> is a file containing valid Payload's");
			System.out.println("       [<output-file>] -optional- is the name of the file to output dump.");
			System.out.println("                      if not included then dump goes to stdout.");
	    }
                
    }
}
