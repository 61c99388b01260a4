package icecube.daq.splicer;

import java.nio.ByteBuffer;

/**
 * Stand-in for the splicer library (see README): makes a <tt>Spliceable</tt> of one payload read
 * from a channel.
 */
public interface SpliceableFactory
{
    /**
     * @param buf one whole payload, position 0, limit its length
     *
     * @return the <tt>Spliceable</tt>, or null when the bytes do not make one
     */
    Spliceable createSpliceable(ByteBuffer buf);
}
