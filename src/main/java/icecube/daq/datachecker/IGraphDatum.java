package icecube.daq.datachecker;

import java.io.PrintStream;
import java.io.Writer;

/** 
 * 1D graph(also histgram) data. This is for abstraction.
 */
public interface IGraphDatum extends Comparable {
    /**
     * getXobj method returns the x value as an object.
     * @return object containing x value.
     */ 
    public Object getXobj();

    /**
     * getValueObj method returns the value as an object.
     * @return object containing the value.
     */
    public Object getValueObj();

    /**
     * print. Printout all the data.
     * @param s PrintStream
     */
    public void print(PrintStream s);

    /**
     * print. Printout all the data.
     * @param s Writer
     */
    public void print(Writer s);
}
