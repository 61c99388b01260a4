package icecube.daq.trigger;

import icecube.daq.payload.IPayload;
import icecube.daq.payload.ISourceID;

/**
 * Payload made by a trigger: its trigger type and the source that made it.
 */
public interface ITriggerPayload extends IPayload
{
    int getTriggerType();

    ISourceID getSourceID();
}
