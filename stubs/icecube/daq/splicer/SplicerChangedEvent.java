package icecube.daq.splicer;

import java.util.EventObject;

/**
 * Stand-in for the splicer library (see README): a change of a splicer's state; the source is
 * the splicer.
 */
public class SplicerChangedEvent extends EventObject
{
    public SplicerChangedEvent(Splicer splicer)
    {
        super(splicer);
    }
}
