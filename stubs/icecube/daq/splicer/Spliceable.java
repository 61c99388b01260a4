package icecube.daq.splicer;

/**
 * Stand-in for the splicer library (see README): an object that can be spliced in order.
 */
public interface Spliceable
{
    /** Negative, zero or positive as this object comes before, with or after the other. */
    int compareSpliceable(Spliceable spliceable);
}
