package icecube.daq.payload;

/**
 * Stand-in for the DAQ payload library (see README): a UTC time in tenths of a nanosecond.
 */
public interface IUTCTime
{
    long getUTCTimeAsLong();

    /** (this - other) / 10.0 */
    double timeDiff_ns(IUTCTime other);
}
