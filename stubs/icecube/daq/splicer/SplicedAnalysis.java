package icecube.daq.splicer;

import java.util.List;

/**
 * Stand-in for the splicer library (see README): the analysis a splicer hands its list to.
 */
public interface SplicedAnalysis
{
    /** The factory that turns each payload read from a channel into a <tt>Spliceable</tt>. */
    SpliceableFactory getFactory();

    /**
     * Called after each append to the spliced list.
     *
     * @param splicedObjects the spliced list, in time order
     * @param decrement how many objects were dropped from its start since the last call
     */
    void execute(List splicedObjects, int decrement);
}
