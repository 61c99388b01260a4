/*
 * Keeps every constructed warning in its own static list, separate from the error list; despite
 * their names, dumpErrors, clearErrors and getNErrors act on that warning list.
 */
package icecube.daq.datachecker;

import icecube.daq.payload.IDOMID;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Records data quality warnings of DOMs.
 * Every created instance is kept in a static list which can be dumped.
 */

public class DataQualityWarningHandler extends AbstractDataQualityHandler {

    /**
     * Shared by all instances; it shrinks only through clearErrors.
     */
    private static List mt_warnings = new ArrayList();

    public DataQualityWarningHandler(IDOMID id, String message)
    {
	super(id, message);
	mt_warnings.add(this);
    }

    public DataQualityWarningHandler(String id, String message)
    {
	super(id, message);
	mt_warnings.add(this);
    }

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
	// Same format as the error class, but with a WARNING: prefix.
	s.println(new StringBuffer(32).append("WARNING:")
		  .append(toString()).toString());
    }

    public static void dumpErrors()
    {
	dumpErrors(System.err);
    }

    public static void dumpErrors(PrintStream s)
    {
	// Prints in creation order, since each constructor appends to the end.
	for (int i=0;i<mt_warnings.size();i++) {
	    ((DataQualityWarningHandler) mt_warnings.get(i)).printError(s);
	}
    }

    public static void clearErrors()
    {
	mt_warnings.clear();
    }

    public static int getNErrors()
    {
	return mt_warnings.size();
    }
}
