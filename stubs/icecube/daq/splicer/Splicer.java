package icecube.daq.splicer;

import java.io.IOException;
import java.nio.channels.SelectableChannel;

/**
 * Stand-in for the splicer library (see README): merges the payloads read from several channels
 * into one list in time order and hands that list to an analysis.
 */
public interface Splicer
{
    /** Adds a channel to read length-framed payloads from. */
    void addSpliceableChannel(SelectableChannel channel) throws IOException;

    void addSplicerListener(SplicerListener listener);

    /** Starts reading the channels and splicing. */
    void start();

    /** Stops splicing and tells the listeners <tt>stopped</tt>. */
    void stop();

    /** Closes the channels, tells the listeners <tt>disposed</tt> and lets the splicer's threads end. */
    void dispose();

    /** Drops every spliced object before the given one. */
    void truncate(Spliceable spliceable);
}
