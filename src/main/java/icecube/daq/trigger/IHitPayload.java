package icecube.daq.trigger;

import icecube.daq.payload.IDOMID;
import icecube.daq.payload.IUTCTime;

/**
 * A hit of one DOM: a trigger payload with the DOM and the hit time.
 */
public interface IHitPayload extends ITriggerPayload
{
    IUTCTime getHitTimeUTC();

    IDOMID getDOMID();
}
