package icecube.daq.trigger;

import icecube.daq.payload.IUTCTime;

import java.util.Vector;

/**
 * A trigger request: the time window of a trigger and the payloads (hits, triggers or trigger
 * requests) that made it.
 */
public interface ITriggerRequestPayload extends ITriggerPayload
{
    int getUID();

    IUTCTime getFirstTimeUTC();

    IUTCTime getLastTimeUTC();

    /**
     * The payloads held, in the order they were written.
     */
    Vector getPayloads();
}
