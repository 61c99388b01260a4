package icecube.daq.payload;

/**
 * Stand-in for the DAQ payload library (see README): the id of a payload's source.
 */
public interface ISourceID
{
    int getSourceID();
}
