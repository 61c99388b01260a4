package icecube.daq.eventbuilder;

import icecube.daq.payload.IPayload;

import java.util.Vector;

/**
 * Stand-in for the DAQ payload library (see README): the hits read out for an event.
 */
public interface IReadoutDataPayload extends IPayload
{
    /** The hit data payloads in the order they were written. */
    Vector getDataPayloads();
}
