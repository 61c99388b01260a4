package icecube.daq.trigger.impl;

import icecube.daq.payload.splicer.Payload;
import icecube.daq.payload.splicer.PayloadFactory;
import icecube.daq.splicer.Spliceable;
import icecube.daq.splicer.SpliceableFactory;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.zip.DataFormatException;

/**
 * Stand-in for the DAQ payload library (see README): makes engineering-format triggers
 * (payload type 2), also for the splicer.
 */
public class EngFormatTriggerPayloadFactory extends PayloadFactory implements SpliceableFactory
{
    public Payload createPayload(int offset, ByteBuffer buf)
        throws IOException, DataFormatException
    {
        return new EngFormatTriggerPayload(offset, buf, mtBufferCache);
    }

    /** The payload filling the buffer; its buffer comes from the splicer, not from the cache. */
    public Spliceable createSpliceable(ByteBuffer buf)
    {
        return new EngFormatTriggerPayload(0, buf, null);
    }
}
