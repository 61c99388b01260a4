/*
 * Checks a binary file of supernova scaler payloads DOM by DOM and writes a summary. Through
 * executeTask the base class drives initialize, processEvents, analyzeTheRun and finish in order.
 * Each payload read is loaded and handed to the SuperNovaDataMonitorRecord kept for its DOM in one
 * shared map. After the last payload, a BasicDataAnalyzer screens the map and it is dumped to the
 * writer; main reports PASSED only when both handler counts are zero.
 */
package icecube.daq.datachecker;

import icecube.daq.payload.IDOMID;
import icecube.daq.payload.impl.SuperNovaPayload;
import icecube.icebucket.logging.LoggingConsumer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/*
///////////////////////////////////////////////////////////////////////////
//
// class SuperNovaDataMonitor : public AbstractDataMonitor
//
//      This is an example of the DataChecker IceCube Icetray.
//
//      Currently only the following function has been implemented.
//
//        1. Read in DAQ events from a plain-binary data file,
//        2. Fill Monitor Records,
//        3. Report results to the standard-out
//
*/
public class SuperNovaDataMonitor extends AbstractDataMonitor {

    private String ms_InputFileName = null;
    private String ms_OutputFileName = null;
    /**
     * Maps the DOM ID string to its SuperNovaDataMonitorRecord; cleared in initialize and finish.
     */
    private Map mt_SuperNovaRecords = new HashMap();

    private final static Log mt_log = LogFactory.getLog(SuperNovaDataMonitor.class);

    /*
    // Constructor
    */
    public SuperNovaDataMonitor(String sInputFileName, String sOutputFileName) {
        ms_InputFileName = sInputFileName;
        ms_OutputFileName = sOutputFileName;
    }

    /*
    // performes initializations
    */
    public void initialize() {
        openInputFile(ms_InputFileName);
        openWriter(ms_OutputFileName);
        mt_SuperNovaRecords.clear();
    }


    /*
    // processes one event
    */
    public void processOneEvent() {
        SuperNovaPayload payload = null;
        try {
            // Every payload in the input must be a SuperNovaPayload, or ClassCastException leaves
            // this method.
            payload = (SuperNovaPayload) super.readNextPayload();
        } catch (IOException e) {
            mt_log.error(new StringBuffer().append("Failed to read next event").append(e).toString());
            e.printStackTrace();
            return;
        }
        // A null read returns without touching the map.
        if (payload == null) {
            return;
        }

        try {
            // A failed load is logged by message only, and the payload is still stored.
            payload.loadPayload();
        } catch (Exception e) {
            mt_log.error(new StringBuffer().append("failed to loadPayload").append(e).toString());
        }

        storeMonitorRecord(payload);
    }

    /*
    // store event payload data in MonitorRecords
    */
    private void storeMonitorRecord(SuperNovaPayload payload) {
        // The string form keys the map; the long form seeds a new record.
        IDOMID domID = payload.getDomId();
        String sdomid = domID.getDomIDAsString();
        long ldomid = domID.getDomIDAsLong();

        // one record per DOM
        SuperNovaDataMonitorRecord snRec = null;
        // Get-or-create per DOM. The new record is registered before its first addRecord, so it is
        // listed even if that add throws.
        if (!mt_SuperNovaRecords.containsKey(sdomid)) {
            snRec = new SuperNovaDataMonitorRecord(ldomid);
            mt_SuperNovaRecords.put(sdomid, snRec);
        } else {
            snRec = (SuperNovaDataMonitorRecord) mt_SuperNovaRecords.get(sdomid);
        }
        
        if(snRec == null){
        	return;
        }

        try {
            // The record compares this payload's start time with where its previous block ended,
            // and expands the scaler bytes into timed entries. Its exceptions are logged here and
            // reading continues.
            snRec.addRecord(payload);
        } catch (Exception e) {
            mt_log.error("failed to addRecord", e);
        }
    }

    /*
    // performes analysis of the whole run and
    // report the results to the out-file.
    */
    public void analyzeTheRun() {
        // Screening runs on the complete map before the header and dump are written.
        BasicDataAnalyzer analyzer = new BasicDataAnalyzer(mt_SuperNovaRecords);
        analyzer.screening();

        try {
            // A failed header write is logged and the dump still proceeds.
            mt_Writer.write("*------------------------------------------------------------*\n");
            mt_Writer.write("summary of tcal records\n");
        } catch (IOException e) {
            mt_log.error("mt_Writer.write failed", e);
        }

        super.dumpMonitorRecord(mt_SuperNovaRecords);
    }

    /*
    // performes finalization and cleanups
    */
    public void finish() {
        // Clearing after closing leaves the map empty for a later initialize, so records are only
        // reported if analyzeTheRun ran first.
        closeInputFile();
        closeWriter();
        mt_SuperNovaRecords.clear();
    }


    /**
     * Main method to run the test
     *
     * @param args the command arguments
     */
    public static void main(String[] args) {
	    LoggingConsumer.installDefaultLogger("DEBUG");	    
	    // Defaults are relative to the working directory, and arguments three to six can replace
	    // them.
	    final String basedir = "./triggerUtil/resources/datachecker/";
	    String configxml  = 
		basedir+"files/DAQConfig_20060519_002537_0.xml";
	    String nicknamefile  = 
		basedir+"files/nicknames.txt";
	    String lcRatefile = basedir+"files/lc-rates-for-muon-run-29817.dat";
	    String noiseRatefile = 
		basedir+"files/rates-darknoise-run-29958-no-deadtime-may-14.dat";
	    
	    // Arguments are positional as in the physics monitor: input, optional output, then config
	    // XML, nickname, LC rate and noise rate files. For example, three arguments replace only
	    // the config path.
	    if (args.length >= 1) {
	        String sInputFile = args[0];
	        String sOutputFile = null;
			if (args.length > 1) sOutputFile = args[1];
	        if(args.length > 2) configxml = args[2];
	        if(args.length > 3) nicknamefile = args[3];
	        if(args.length > 4) lcRatefile = args[4];
	        if(args.length > 5) noiseRatefile = args[5];
	        
	        
	        
	        System.err.println("configxml file name is " + configxml);
                // Config and DOM data, with both rate files, are loaded before the monitor is
                // created.
                DAQConfigRecord config = DAQConfigRecord.getInstance(configxml);
                DOMDatabase database = DOMDatabase.getInstance(nicknamefile);
                database.fillLCRate(lcRatefile);
                database.fillNoiseRate(noiseRatefile);
	    	SuperNovaDataMonitor mon = new SuperNovaDataMonitor(sInputFile, sOutputFile);
	    	// The four task names run in lifecycle order; processEvents has no method in this
	    	// class.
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
