package icecube.daq.datachecker;

import java.io.PrintStream;
import java.io.Writer;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Datum used in 1D histgram.
 */

public class HistDatum1D implements IHistDatumD {

    /**
     * Variables. Components are stored as a HashMap from
     * the filled record to its exact x value.
     */

    // x value
    private double fX=0;

    // value
    private double fValue=0; 

    // filled records mapped to their exact x values
    private HashMap fComponents=null;

    /**
     * Constructors.
     */ 
    public HistDatum1D()
    {
	fComponents = new HashMap();
    }

    public HistDatum1D(double x)
    {
	fX=x;
	fComponents = new HashMap();
    }

    /**
     * The value is stored as given, not added; rec is recorded at x.
     */
    public HistDatum1D(double x, double value, Object rec)
    {
	fX=x;
	fValue=value;
	fComponents = new HashMap();
	fComponents.put(rec, new Double(x));
    }

    /**
     * getDimension. This returns dimension, which is 1.
     * @return dimension (=1)
     */ 
    public int getDimension()
    {
	return 1;
    }

    /**
     * fill method. Fills x and weight.
     * @param x x value to fill.
     * @param weight weight.
     * @param rec content to be stored in the components.
     */ 
    public void fill(double x, double weight, Object rec)
    {
	// The weight always adds to fValue, but a record already present only has its x replaced.
	// Filling the same record twice therefore counts twice yet lists it once.
	fValue+=weight;
	fComponents.put(rec, new Double(x));
    }

    /**
     * fill method. By default weight is 1.0.
     * @param x x value to fill
     * @param rec content to be stored in the components.
     */
    public void fill(double x, Object rec)
    {
	fill(x, 1.0, rec);
    }

    /**
     * Returns value.
     * @return value.
     */
    public double getValue()
    {
	return fValue;
    }

    /**
     * Returns x value.
     * @return x value.
     */
    public double getX()
    {
	return fX;
    }

    /**
     * Returns components.
     * hashMap
     */
    public HashMap getComponents()
    {
	// Returns the live map, so a caller's changes affect this bin.
	return fComponents;
    }

    /** 
     * Compares by x value.
     * @param obj Object to compare.
     */
    public int compareTo(Object obj)
    {
	// Throws ClassCastException for anything other than a HistDatum1D. Bins with equal x compare
	// as 0.
	HistDatum1D hobj = (HistDatum1D)obj;
	if (this.getX() < hobj.getX()) return -1;
	if (this.getX() > hobj.getX()) return 1;
	return 0;
    }

   /**
     * print. Printout all the data.
     * @param s PrintStream
     */
    public void print(PrintStream s)
    {
        s.println( getX()+" "
		       + getValue());
    }

   /**
     * print. Printout all the data.
     * @param s Writer
     */
    public void print(Writer s)
    {
	try {
	    s.write(getX()+" "
		       + getValue() + "\n");
	} catch (Exception e) {
	    System.err.println(e);
	}
    }

   /**
     * toString method.
     */
    public String toString()
    {	
	String str = "HistDatum1D : "
	    +"fX = "+fX+" "
	    +"fValue = "+fValue+"\n";

	str+="Components = "+"\n";
	Iterator iter = fComponents.keySet().iterator();
	while(iter.hasNext()) {
	    Object obj = iter.next();
	    // Order follows HashMap iteration.
	    str += obj.toString();
	    str += "\n";
	}

	return str;
    }
}
