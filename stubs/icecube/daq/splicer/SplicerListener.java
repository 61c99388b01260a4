package icecube.daq.splicer;

import java.util.EventListener;

/**
 * Stand-in for the splicer library (see README): told when a splicer stops or is disposed.
 */
public interface SplicerListener extends EventListener
{
    void stopped(SplicerChangedEvent event);

    void disposed(SplicerChangedEvent event);
}
