package icecube.daq.payload.impl;

import icecube.daq.payload.ISourceID;

/**
 * Stand-in for the DAQ payload library (see README): a source id held in an int.
 */
public class SourceID4B implements ISourceID
{
    private final int sourceId;

    public SourceID4B(int sourceId)
    {
        this.sourceId = sourceId;
    }

    public int getSourceID()
    {
        return sourceId;
    }

    public String toString()
    {
        return Integer.toString(sourceId);
    }
}
