package icecube.daq.payload.impl;

import icecube.daq.payload.IUTCTime;

/**
 * Stand-in for the DAQ payload library (see README): a UTC time held in a long.
 */
public class UTCTime8B implements IUTCTime
{
    private long time;

    public UTCTime8B()
    {
    }

    public UTCTime8B(long time)
    {
        this.time = time;
    }

    /** A new time; the stand-in keeps no pool. */
    public static UTCTime8B getFromPool()
    {
        return new UTCTime8B();
    }

    public void initialize(long time)
    {
        this.time = time;
    }

    public long getUTCTimeAsLong()
    {
        return time;
    }

    public double timeDiff_ns(IUTCTime other)
    {
        return (time - other.getUTCTimeAsLong()) / 10.0;
    }

    public boolean equals(Object obj)
    {
        return obj instanceof IUTCTime && ((IUTCTime) obj).getUTCTimeAsLong() == time;
    }

    public int hashCode()
    {
        return Long.hashCode(time);
    }

    public String toString()
    {
        return Long.toString(time);
    }
}
