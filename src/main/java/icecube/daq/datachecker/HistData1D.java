package icecube.daq.datachecker;

import java.io.PrintStream;
import java.io.Writer;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

// This class provides histgram capability.
// The abstract class Named gives a histogram name.
// Data are filled by fill method. When a value falls outside the
// range, empty bins will be created to extend the range.

public class HistData1D extends Named {

    // Data array
    private IHistDatumD[] fArray    = null;

    /**
     * Every bin has this width. Extending in fill keeps it, so bin edges stay at xmin +
     * i*fBinSize.
     */
    private double        fBinSize  = 0.0;
    /**
     * Counts fill calls, including those that forced an extension. Reset by initialize().
     */
    private int           fEntries  = 0;

    // If fPrintHeader = true, header will be printed.
    private static boolean fPrintHeader = false;
  
    // Logging.
    private static final Log fLog = LogFactory.getLog(HistData1D.class);
    
    /**
     * One bin of width 1 starting at 0.
     */
    public HistData1D(String name)
    {
        super(name);
        initialize(1, 0, 1);
    }

    public HistData1D(String name, int nx, double minx, double binsize)
    {
        super(name);
        initialize(nx, minx, binsize);
    }

    /**
     * Bin i starts at minx + i*binsize. For example, minx 0, binsize 0.5 and nx 3 give bins at 0,
     * 0.5 and 1.0.
     */
    private static IHistDatumD[] create1DArray(int nx, double minx,
                                               double binsize)
    {
        IHistDatumD[] array = new IHistDatumD[nx];
        for (int i = 0; i < nx; i++) {
            double curX = minx+i*binsize;
            array[i] = new HistDatum1D(curX);
        }
        return array;
    }

    /**
     * Initialize Hist Data.
     */ 

    public void initialize(int nx, double minx, double binsize)
    {
        // Discards all bins and their records.
        fArray   = create1DArray(nx, minx, binsize);
        fBinSize = binsize;
        fEntries = 0;
    }

    /**
     * Get the histgram dimension.
     * @return dimension of the histgram.
     */
    public int getDimension()
    {
        // Requires at least one bin; with nx 0 this and getXmin throw
        // ArrayIndexOutOfBoundsException.
        return fArray[0].getDimension();
    }

    /**
     * Get number of bins(which is created, not necessarily filled).
     * @return number of bins of the histgram.
     */
    public int getNbins()
    {
        return fArray.length;
    }


    /**
     * Get number of bins along the x-axis (in case the dimension is large).
     * @return number of bins along the x-axis.
     */
    public int getNbinsX()
    {
        if (getDimension() == 1) return getNbins();
        fLog.error("Dimension "+getDimension()
                   +" is not supported");
        return 0;
    }

    /** 
     * Get the lower edge of the first bin.
     * @return lower edge of the first bin.
     */
    public double getXmin()
    {
        return fArray[0].getX();
    }

    /** 
     * Get the upper edge of the last bin.
     * @return upper edge of the last bin.
     */
    public double getXmax()
    {
        // For example, 3 bins from 0 with width 0.5 give xmax 1.5.
        return fArray[getNbinsX()-1].getX()+fBinSize;
    }

    /**
     * Return number of entries(Number of FILL method used.).
     * @return number of entries.
     */
    public int getEntries()
    {
        return fEntries;
    }

    /** 
     * Get the bin number of the given x in the bin array.
     * If x is smaller than xmin, -1 will be returned. If x is larger than
     * xmax, -2 will be returned.
     * @param x x value to be searched.
     * @return bin number of the x in the bin array.
     */
    public int findBin(double x)
    {

        double xmin = getXmin();
        double xmax = getXmax();

        fLog.debug("HistData1D::findBin: fname, xmin, xmax, nbins = "
                   +getName()+" "+xmin+" "+xmax+" "+getNbins());

        // Check boundary.
        if (x<xmin) {
            return -1;
        } else if (x>=xmax) {
            return -2;
        }

        // For example, xmin 0, xmax 1.5, 3 bins and x 1.2 give dbin 2.4, so bin 2.
        double dbin  = getNbins()*(x-xmin)/(xmax-xmin);
        int    bin   = (int) dbin;

        fLog.debug("HistData1D::findBin: fname, x   , dbin, bin   = "
                   +getName()+" "+x+" "+dbin+" "+bin);

        if (bin<0) {
            fLog.error("HistData1D::findBin:"
                       +"invalid bin number! bin = "+bin);
        }

        return bin;
    }

    /**
     * Fill the data to the binning array.
     * @param x x value.
     * @param weight weight of the data.
     * @param record data to be stored in the bin.
     */
    public void fill(double x, double weight, Object record)
    {
        // Counted before the range check, so out-of-range values count too.
        fEntries++;

        int    xbin;

        xbin = findBin(x);

        fLog.debug("HistData1D::fill:at "+getName()
                   +" found xbin "+xbin+" for "+x);

        if (xbin >= 0) {
            // Within the range. OK!
            addBinContent(xbin, x, weight, record);
            return;
        }

        IHistDatumD[] newArray = null;

        // Not in the range. Create an array(sort of space).
        if (xbin == -1) {     // x smaller than lowest edge
            // For example, 3 bins from 0 of width 0.5 and x -1.2 give extraNbins (int)3.4 = 3,
            // newXmin -1.5 and 7 bins.
            int extraNbins = (int) ((getXmin()-x)/fBinSize +1);
            double newXmin     = getXmin()-extraNbins*fBinSize;
            int    newNbins    = getNbins()+extraNbins+1;
            newArray = create1DArray(newNbins, newXmin, fBinSize);
            // This moves the existing bin objects, so their sums and records carry over. The other
            // slots are fresh empty bins.
            System.arraycopy(fArray, 0, newArray, extraNbins, fArray.length);
        } else if (xbin == -2) {     // x larger than higher edge
            // For example, the same bins and x 2.0 give extraNbins (int)(0.5/0.5+1) = 2, so 6 bins
            // covering 0 to 3.0.
            int extraNbins = (int) ((x-getXmax())/fBinSize +1);
            int    newNbins    = getNbins()+extraNbins+1;
            newArray = create1DArray(newNbins, getXmin(), fBinSize);
            System.arraycopy(fArray, 0, newArray, 0, fArray.length);
        } else {
            fLog.error("HistData1D::fill:"
               +"now xbin must be -1 or -2. debug bugs! xbin = "+xbin);
        }

        fArray = newArray;

        // Now search the bin...
        xbin = findBin(x);
        if (xbin<0) {
            fLog.error("HistData1D::fill:invalid bin number! x, xbin = "
                       +x+" "+xbin);
        }

        addBinContent(xbin, x, weight, record);

    } 

    /**
     * Fill the data to the binning array. Weight =1;
     * @param x x value.
     * @param rec record to be stored.
     */
    public void fill(double x, Object rec)
    {
        fill(x, 1.0, rec);
    }

    public void changeBinSize(double binw)
    {
        IHistDatumD[] oldArray = fArray;
        int    oldNbins = getNbins();
        double oldXmax  = getXmax();
        double oldXmin  = getXmin();
        // Truncates, but keeps at least one bin. Range 0..1.5 with width 0.4 gives 3 bins up to
        // 1.2; fill extends the range for records above that.
        int newNbins    = Math.max(1, (int) ((oldXmax-oldXmin)/binw));

        // Resets fEntries, so afterwards it equals the number of records refilled. Each record is
        // refilled with weight 1.0, so earlier weights are not kept.
        initialize(newNbins, oldXmin, binw);

        // Refill every stored record at its exact x value.
        for (int i=0; i<oldNbins; i++) {
            IHistDatumD datum = oldArray[i];
            HashMap comps = datum.getComponents();
            Iterator iter = comps.keySet().iterator();
            while(iter.hasNext()) {
                Object obj = iter.next();
                double exactX = ((Double)comps.get(obj)).doubleValue();
                fill(exactX, obj);
            }
        }
    }
                               
    /**
     * Add the bin content.
     * @param bin bin number
     * @param x x value of this entry.
     * @param w entry weight
     * @param obj object to be stored in the bin
     */
    private void addBinContent(int bin, double x,
                               double w, Object obj)
    {
        // bin must be a valid index into fArray.
        fArray[bin].fill(x, w, obj);
    }

    /**
     * Printout the data.
     * @param s Print stream.
     */

    public void print(PrintStream s)
    {   

        // Output is name, dimension, "nbins xmin xmax", then one "x value" line per bin. Any
        // exception is printed to stderr and ends the output.
        try {
            if (fPrintHeader) {
                s.println("HEADER **********************************");
                s.println("HEADER ** OUTPUT OF HistData1D          **");
                s.println("HEADER ** DATA FORMAT :                **");
                s.println("HEADER **    histgram name             **");
                s.println("HEADER **    dimension_of_histgram     **");
                s.println("HEADER **    NbinsX xmin xmax          **");
                s.println("HEADER **    (NbinsY ymin ymax)        **");
                s.println("HEADER **    (NbinsZ zmin zmax)        **");
                s.println("HEADER **    x (y, z) entry            **");
                s.println("HEADER **    .......                   **");
                s.println("HEADER **********************************");
            }

            s.println(getName());
            s.println(getDimension());
            s.println(getNbinsX()+" "+getXmin()+" "+getXmax());

            IHistDatumD datum=null;
            for (int i = 0 ; i<getNbins(); i++) {
                datum = fArray[i];
                datum.print(s);
            }

        } catch (Exception e) {
            System.err.println(e);
        }

    }

   /**
     * Printout the data.
     * @param s Writer.
     */

    public void print(Writer s)
    {

        // Same format as the PrintStream version. Write errors are printed to stderr, not thrown.
        try {

            if (fPrintHeader) {
                s.write("HEADER **********************************\n");
                s.write("HEADER ** OUTPUT OF HistData1D          **\n");
                s.write("HEADER ** DATA FORMAT :                **\n");
                s.write("HEADER **    histgram name             **\n");
                s.write("HEADER **    dimension_of_histgram     **\n");
                s.write("HEADER **    NbinsX xmin xmax          **\n");
                s.write("HEADER **    (NbinsY ymin ymax)        **\n");
                s.write("HEADER **    (NbinsZ zmin zmax)        **\n");
                s.write("HEADER **    x (y, z) entry            **\n");
                s.write("HEADER **    .......                   **\n");
                s.write("HEADER **********************************\n");
            }

            s.write(getName()+"\n");
            s.write(getDimension()+"\n");
            s.write(getNbinsX()+" "+getXmin()+" "+getXmax()+"\n");

            IHistDatumD datum=null;
            for (int i = 0 ; i<getNbins(); i++) {
                datum = fArray[i];
                datum.print(s);
            }

        } catch (Exception e) {
            System.err.println(e);
        }

    }

}
