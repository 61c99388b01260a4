package icecube.daq.datachecker;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The DOMs a run was configured with, read from a DAQ configuration XML file: one
 * <code>&lt;dom mbid="..."/&gt;</code> element per DOM anywhere in the file.
 */
public class DAQConfigRecord
{
    /** The default configuration file of the monitors' main. */
    private static final String DEFAULT_FILE =
        "./triggerUtil/resources/datachecker/files/DAQConfig_20060519_002537_0.xml";

    private static DAQConfigRecord mt_Instance = null;

    /** Main board ids (12 lowercase hex digits) of the configured DOMs. */
    private Set mt_DomIDs = new TreeSet();

    private static final Log mt_log = LogFactory.getLog(DAQConfigRecord.class);

    /**
     * Reads the configured DOMs of the given file; an unreadable file is logged and configures
     * no DOM.
     */
    private DAQConfigRecord(String xmlFile)
    {
        try {
            NodeList doms = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File(xmlFile)).getElementsByTagName("dom");
            for (int i = 0; i < doms.getLength(); i++) {
                mt_DomIDs.add(((Element) doms.item(i)).getAttribute("mbid"));
            }
        } catch (Exception e) {
            mt_log.error("failed to read DAQ config " + xmlFile + ": " + e);
        }
    }

    /**
     * Reads the given file; the record made becomes the one getInstance() gives.
     */
    public static DAQConfigRecord getInstance(String xmlFile)
    {
        mt_Instance = new DAQConfigRecord(xmlFile);
        return mt_Instance;
    }

    /**
     * The record read last, reading the default file if none was.
     */
    public static DAQConfigRecord getInstance()
    {
        if (mt_Instance == null) {
            return getInstance(DEFAULT_FILE);
        }
        return mt_Instance;
    }

    /**
     * Reports an error for each configured DOM that is not a key of the map.
     * @param domRecords data monitor records keyed by DOM id string
     */
    public void checkMissingDOMs(Map domRecords)
    {
        Iterator iter = mt_DomIDs.iterator();
        while (iter.hasNext()) {
            String domId = (String) iter.next();
            if (!domRecords.containsKey(domId)) {
                new DataQualityErrorHandler(domId, "DOM is configured but sent no data");
            }
        }
    }

    /**
     * Reports a warning for each key of the map that is not a configured DOM.
     * @param domRecords data monitor records keyed by DOM id string
     */
    public void checkUnregisterdDOMs(Map domRecords)
    {
        Iterator iter = domRecords.keySet().iterator();
        while (iter.hasNext()) {
            String domId = (String) iter.next();
            if (!mt_DomIDs.contains(domId)) {
                new DataQualityWarningHandler(domId, "DOM sent data but is not configured");
            }
        }
    }
}
