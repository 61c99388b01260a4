package icecube.daq.stringproc.tcal;

/**
 * Holds one RapCalImplBS in the list of a DomTCalEngine; ordered by the time of its first
 * calibration.
 */
public class RapCalElement
    implements Comparable
{

    public RapCalImplBS mtRapCalImplBS;

    public RapCalElement(RapCalImplBS tRapCalImplBS)
    {
        this.mtRapCalImplBS = tRapCalImplBS;
    }

    public int compareTo(Object o)
    {
        return Long.compare(this.mtRapCalImplBS.getTimeUsedForSort(),
            ((RapCalElement) o).mtRapCalImplBS.getTimeUsedForSort());
    }
}
