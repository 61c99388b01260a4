package icecube.daq.trigger.impl;

import icecube.daq.payload.splicer.Payload;
import icecube.daq.payload.splicer.PayloadFactory;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.zip.DataFormatException;

/**
 * Stand-in for the DAQ payload library (see README): makes engineering-format triggers
 * (payload type 2).
 */
public class EngFormatTriggerPayloadFactory extends PayloadFactory
{
    public Payload createPayload(int offset, ByteBuffer buf)
        throws IOException, DataFormatException
    {
        return new EngFormatTriggerPayload(offset, buf, mtBufferCache);
    }
}
