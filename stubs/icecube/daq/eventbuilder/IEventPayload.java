package icecube.daq.eventbuilder;

import icecube.daq.payload.IPayload;
import icecube.daq.payload.ISourceID;
import icecube.daq.payload.IUTCTime;
import icecube.daq.trigger.ITriggerRequestPayload;

import java.util.Vector;

/**
 * Stand-in for the DAQ payload library (see README): an event, its trigger request and
 * its readouts.
 */
public interface IEventPayload extends IPayload
{
    int getRunNumber();

    ISourceID getSourceID();

    IUTCTime getFirstTimeUTC();

    IUTCTime getLastTimeUTC();

    ITriggerRequestPayload getTriggerRequestPayload();

    /** The readouts ({@link IReadoutDataPayload}) in the order they were written. */
    Vector getReadoutDataPayloads();
}
