/*
 * Wraps a TimeCalibRecord with an ordering by DOM receive time, so record lists can be sorted into
 * time order.
 */
package icecube.daq.stringproc.tcal;

public class TCalRecordElement
    implements Comparable
{

    public TimeCalibRecord mtTCalRecord;

    public TCalRecordElement(TimeCalibRecord tTCalRecord)
    {
        this.mtTCalRecord = tTCalRecord;
    }

    /**
     * Orders elements by DOM receive time.
     */
    public int compareTo(Object o)
    {
        final int BEFORE = -1;
        final int EQUAL = 0;
        final int AFTER = 1;

        // Throws ClassCastException if o is not a TCalRecordElement. Comparing with < and > rather
        // than subtracting avoids a wrong sign from long overflow, and equal receive times give 0.
        TimeCalibRecord that = ((TCalRecordElement) o).mtTCalRecord;

        if (this.mtTCalRecord.getDomRXTime() < that.getDomRXTime())
            return BEFORE;
        else if (this.mtTCalRecord.getDomRXTime() > that.getDomRXTime())
            return AFTER;
        else
            return EQUAL;
    }
}
