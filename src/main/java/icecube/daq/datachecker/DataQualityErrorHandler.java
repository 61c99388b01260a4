/*
 * Each constructed error is appended to a static list shared by the class, so creating one is
 * enough to record it; dumpErrors prints them in creation order and clearErrors empties the list.
 */
package icecube.daq.datachecker;

import icecube.daq.payload.IDOMID;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Records data quality errors of DOMs.
 * Every created instance is kept in a static list which can be dumped.
 */

public class DataQualityErrorHandler extends AbstractDataQualityHandler {

    private static List mt_errors = new ArrayList();

    public DataQualityErrorHandler(IDOMID id, String message)
    {
	super(id, message);
	mt_errors.add(this);
    }

    public DataQualityErrorHandler(String id, String message)
    {
	super(id, message);
	mt_errors.add(this);
    }

    /**
     * Builds " [DOMID id:nickname] message " from fields set in the superclass constructor.
     */
    public String toString()
    {
	return new StringBuffer(64)
	    .append(" [DOMID ").append(ms_domid).append(":")
	    .append(ms_nickname).append("] ")
	    .append(ms_message).append(" ")
	    .toString();
    }

    public void printError()
    {
	printError(System.err);
    }

    public void printError(PrintStream s)
    {
	// The output line is ERROR: followed by toString, so it reads ERROR: [DOMID id:nickname]
	// message.
	s.println(new StringBuffer(32).append("ERROR:")
		  .append(toString()).toString());
    }

    public static void dumpErrors()
    {
	dumpErrors(System.err);
    }

    public static void dumpErrors(PrintStream s)
    {
	for (int i=0;i<mt_errors.size();i++) {
	    ((DataQualityErrorHandler) mt_errors.get(i)).printError(s);
	}
    }

    public static void clearErrors()
    {
	// Nothing else empties the list, so the count keeps growing across checks until this is
	// called.
	mt_errors.clear();
    }

    public static int getNErrors()
    {
	return mt_errors.size();
    }
}
