/*
 * Loads DOM records from a whitespace-separated nickname file and indexes each record by MBID and
 * by nickname. getInstance caches one database and rebuilds it when a different file name is
 * passed. fillLCRate and fillNoiseRate then read further files and write rates, depth and
 * temperature into records already loaded, skipping lines for unknown DOMs. Read and parse
 * failures are logged, not thrown.
 */
package icecube.daq.datachecker;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DOMDatabase {

    /**
     * Both maps hold the same DOMDatum objects, so an update made through one is seen through the
     * other.
     */
    private HashMap   mt_MapByMBID     = new HashMap();

    private HashMap   mt_MapByNickName = new HashMap();

    private static DOMDatabase mt_Instance = null;

    /**
     * File the cached instance was built from; also the default for getInstance().
     */
    private static String ms_inputFileName = "triggerUtil/resources/datachecker/files/nicknames.txt";

    private static final Log mt_log = LogFactory.getLog(DOMDatabase.class);

    public static DOMDatabase getInstance(String nicknamefile)
    {
	// A null name returns null and drops the cache but keeps the old name, so a later
	// getInstance() rereads that file.
	if (nicknamefile == null) {
	    mt_log.error("invalid input file name");	    
	    mt_Instance = null;
	} else if (!nicknamefile.equals(ms_inputFileName) || mt_Instance==null) {
	    // A new name always rereads the file; the same name returns the cached instance without
	    // reading.
	    mt_Instance = new DOMDatabase(nicknamefile);
	    ms_inputFileName = nicknamefile;
	}
	return mt_Instance;
    }

    public static DOMDatabase getInstance()
    {
	return getInstance(ms_inputFileName);
    }

    /**
     * Read failures are logged, not thrown. The instance still exists: its maps stay empty if the
     * file cannot be opened, or hold the lines read before the failure.
     */
    private DOMDatabase(String nicknamefile)
    {	    

	System.out.println("Opening database file "+nicknamefile);

	// Read stream
	BufferedReader inBuffer = null;
	try {
	    inBuffer = new BufferedReader(new FileReader(nicknamefile)); 		    
	    fillNicknames(inBuffer);	    
	} catch (Exception e) {
	    mt_log.error(e);
	} finally {
	    close(inBuffer);
	}	
    }

    private void fillNicknames(BufferedReader inBuffer) throws Exception
    {
	System.out.println("Filling nicknames to database");

	mt_MapByMBID     = new HashMap();
	mt_MapByNickName = new HashMap();

        // Skip header line
	String line = inBuffer.readLine();

	// Read ahead
	while ((line=inBuffer.readLine())!=null) {
	    
	    DOMDatum datum = new DOMDatum();

	    // extract data; line=MBID DOMID NICKNAME 12-34 COMMENT

	    StringTokenizer st =  new StringTokenizer(line);
	    // A line with fewer than five tokens throws NoSuchElementException, ending the whole load;
	    // records stored from earlier lines stay.
	    String mbid     = st.nextToken();
	    String domid    = st.nextToken();
	    String nickname = st.nextToken();
	    String location = st.nextToken();          // Format : 12-34

	    StringTokenizer st2 = new StringTokenizer(location,"-");
	    // Location 12-34 gives string 12 and DOM number 34; a non-numeric part throws and also
	    // ends the load.
	    int stringID  = Integer.parseInt(st2.nextToken());
	    int domNumber = Integer.parseInt(st2.nextToken());

	    // Only the first word of the comment is kept.
	    String comment = st.nextToken();

	    // Store info to database

	    datum.ms_MBID       = mbid;
	    datum.ms_DOMID      = domid;
	    datum.ms_NickName   = nickname;
	    datum.ms_Comment    = comment;
	    datum.mi_StringID   = stringID;
	    datum.mi_DOMNumber  = domNumber;
	    
	    // A duplicate MBID or nickname overwrites only that map's entry, so the two maps can then
	    // point at different records.
	    mt_MapByMBID.put(mbid, datum);
	    mt_MapByNickName.put(nickname, datum);
	}

	System.out.println("nicknames are filled");
    }

    /**
     * Columns are: three skipped, MBID, one skipped, then rate, sigma and temperature. Unknown
     * MBIDs are reported and skipped; a parse error stops the read at that line.
     */
    public void fillNoiseRate(String noiseRateFile)
    {
	// Read stream
	BufferedReader inBuffer = null;
	try {
	    inBuffer = new BufferedReader(new FileReader(noiseRateFile)); 		    

	    String line = null;
	    while ((line=inBuffer.readLine())!=null) {

		StringTokenizer st = new StringTokenizer(line);
		
		// Skip the three leading columns, they are not used.
		st.nextToken();
		st.nextToken();
		st.nextToken();
		
		String mbid      = st.nextToken();
		
		// Skip unused column
		st.nextToken();
		
		double noiseRate = Double.parseDouble(st.nextToken());
		double noiseRateSigma = Double.parseDouble(st.nextToken());
		double temperature  = Double.parseDouble(st.nextToken());

		// Noise rates attach by MBID, while LC rates attach by nickname.
		DOMDatum datum = (DOMDatum) mt_MapByMBID.get(mbid);

		if (datum==null) {
		    System.err.println("DOM "+mbid+" doesn't exist nickname file!");
		    continue;
		}

		datum.md_NoiseRate      = noiseRate;
		datum.md_NoiseRateSigma = noiseRateSigma;
		datum.md_Temperature    = temperature;
	    }   
	} catch (Exception e) {
	    mt_log.error(e);
	} finally {
	    close(inBuffer);
	}

    }

    public void fillLCRate(String lcRateFile)
    {
	// Read stream
	BufferedReader inBuffer = null;
	try {
	    inBuffer = new BufferedReader(new FileReader(lcRateFile)); 		    
	    
	    String line = null;
	    while ((line=inBuffer.readLine())!=null) {
		
		StringTokenizer st = new StringTokenizer(line);

		// Columns are: one skipped, then depth, nickname and LC rate. No header line is skipped
		// here, so a text header would fail parsing and stop the read.
		st.nextToken();                                       // skip unused column
		double depth       = Double.parseDouble(st.nextToken());
		String nickname    = st.nextToken();
		double lcRate      = Double.parseDouble(st.nextToken());

		// Store LC rate to the database
		
		DOMDatum datum = (DOMDatum) mt_MapByNickName.get(nickname);

		if (datum==null) {
		    System.err.println("DOM "+nickname+" doesn't exist nickname file!");
		    continue;
		}

		datum.md_Depth      = depth;
		datum.md_LCRate     = lcRate;
	    }

	} catch (Exception e) {
	    mt_log.error(e);
	} finally {
	    close(inBuffer);
	}

    }

    /**
     * Tolerates null, as when the FileReader constructor throws before assignment; close errors
     * are only logged.
     */
    private static void close(BufferedReader inBuffer)
    {
	try {
	    if (inBuffer!=null) inBuffer.close();
	} catch (Exception e) {
	    mt_log.error(e);
	}
    }

    public DOMDatum getRecordByMBID(String mbid)
    {
	// Null for an unknown MBID, or for every MBID when the nickname file could not be opened.
	return (DOMDatum) mt_MapByMBID.get(mbid);
    }

    public DOMDatum getRecordByNickName(String nickname)
    {
	return (DOMDatum) mt_MapByNickName.get(nickname);
    }
	
    public void dump()
    {
	// Walks only the MBID map, in HashMap order.
	Iterator iter = mt_MapByMBID.keySet().iterator();
	while (iter.hasNext()) {
	    DOMDatum datum = (DOMDatum) mt_MapByMBID.get(iter.next());
	    datum.dump();
	}
    }
    
    // Test main program
    public static void main(String[] args)
    {
	// Defaults, replaced in order by up to three arguments: the nickname, LC rate and noise rate
	// files.
	String nicknamefile  = "./triggerUtil/resources/datachecker/files/nicknames.txt";
	String lcRatefile    = "./triggerUtil/resources/datachecker/files/lc-rates-for-muon-run-29817.dat";
	String noiseRatefile = "./triggerUtil/resources/datachecker/files/rates-darknoise-run-29958-no-deadtime-may-14.dat";

	if (args.length>0) nicknamefile  = args[0];
	if (args.length>1) lcRatefile    = args[1];
	if (args.length>2) noiseRatefile = args[2];

	DOMDatabase database = getInstance(nicknamefile);
	database.fillLCRate(lcRatefile);
	database.fillNoiseRate(noiseRatefile);
    }
}
