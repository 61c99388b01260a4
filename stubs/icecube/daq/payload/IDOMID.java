package icecube.daq.payload;

/**
 * Stand-in for the DAQ payload library (see README): a DOM id.
 */
public interface IDOMID
{
    /** 12 lowercase hex digits. */
    String getDomIDAsString();

    long getDomIDAsLong();
}
