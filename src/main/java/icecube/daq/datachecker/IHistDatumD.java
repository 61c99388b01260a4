package icecube.daq.datachecker;

import java.io.PrintStream;
import java.io.Writer;
import java.util.HashMap;

/**
 * Histogram bin data.
 * This data block contains x value and data value.
 */

public interface IHistDatumD extends Comparable {

    /**
     * getDimension. This returns dimension.
     * @return dimension.
     */
    public int getDimension();

    /**
     * fill method. Fills x and weight.
     * @param x x value to fill.
     * @param weight weight.
     * @param rec content to be stored in the components.
     */
    public void fill(double x, double weight, Object rec);

    /**
     * fill method. By default weight is 1.0.
     * @param x x value to fill
     * @param rec content to be stored in the components.
     */
    public void fill(double x, Object rec);

    /**
     * Returns value.
     * @return value.
     */
    public double getValue();

    /**
     * Returns x value.
     * @return x value.
     */
    public double getX();

    /**
     * Returns components.
     * HashMap
     */
    public HashMap getComponents();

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
