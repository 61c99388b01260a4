package icecube.daq.datachecker;

import icecube.daq.payload.IDOMID;

import java.io.PrintStream;

/**
 * This is base data quality handler class.
 */
public abstract class AbstractDataQualityHandler {
    protected IDOMID mt_DOMID = null;

    protected String ms_domid = null;

    protected String ms_nickname = null;

    protected String ms_message = null;

    /**
     * Constructor
     *
     * @param domId IDOMID coded in 8-byte long
     * @param message error message string
     */
    public AbstractDataQualityHandler(IDOMID domId, String message) {
        // domId must be non-null; its string form is the key for the nickname lookup.
        mt_DOMID = domId;
        // initialize is called from the constructor, so a subclass override runs before the
        // subclass's own field initializers.
        initialize(domId.getDomIDAsString(), message);
    }

    /**
     * Constructor
     *
     * @param domId DOM ID as decimal string
     * @param message error message string
     */
    public AbstractDataQualityHandler(String domId, String message) {
        // This constructor leaves mt_DOMID null.
        initialize(domId, message);
    }


    /**
     * Initializer.
     *
     * @param domId DOM ID as decimal string
     * @param message error message string
     */
    protected void initialize(String domId, String message) {
        // save DOM id and message
        ms_domid = domId;
        ms_message = message;

        // find nick name
        DOMDatabase database = DOMDatabase.getInstance();
        // DOM ids absent from DOMDatabase get the nickname "unknown" rather than null.
        DOMDatum datum = database.getRecordByMBID(domId);
        if (datum == null) {
            ms_nickname = "unknown";
        } else {
            ms_nickname = datum.getNickName();
        }
    }


    /**
     * Pirnt out error (header only).
     */
    public abstract void printError();


    /**
     * Print out error with information on given PrintStream
     *
     * @param pCurrentPrintStream print stream
     */
    public  abstract void printError(PrintStream pCurrentPrintStream);


}
