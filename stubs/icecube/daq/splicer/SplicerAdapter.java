package icecube.daq.splicer;

/**
 * Stand-in for the splicer library (see README): a <tt>SplicerListener</tt> that ignores every
 * event; subclasses override the ones they want.
 */
public class SplicerAdapter implements SplicerListener
{
    public void stopped(SplicerChangedEvent event)
    {
    }

    public void disposed(SplicerChangedEvent event)
    {
    }
}
