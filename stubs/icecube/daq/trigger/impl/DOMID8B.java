package icecube.daq.trigger.impl;

import icecube.daq.payload.IDOMID;

/**
 * Stand-in for the DAQ payload library (see README): a DOM id held in a long.
 */
public class DOMID8B implements IDOMID
{
    private final long domId;

    public DOMID8B(long domId)
    {
        this.domId = domId;
    }

    public String getDomIDAsString()
    {
        return String.format("%012x", domId);
    }

    public long getDomIDAsLong()
    {
        return domId;
    }

    public boolean equals(Object obj)
    {
        return obj instanceof DOMID8B && ((DOMID8B) obj).domId == domId;
    }

    public int hashCode()
    {
        return Long.hashCode(domId);
    }

    public String toString()
    {
        return getDomIDAsString();
    }
}
