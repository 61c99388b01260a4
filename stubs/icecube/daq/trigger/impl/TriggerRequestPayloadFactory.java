package icecube.daq.trigger.impl;

import icecube.daq.payload.splicer.Payload;
import icecube.daq.payload.splicer.PayloadFactory;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.zip.DataFormatException;

/**
 * Stand-in for the DAQ payload library (see README): makes trigger requests (payload type 9)
 * with their nested payloads.
 */
public class TriggerRequestPayloadFactory extends PayloadFactory
{
    public Payload createPayload(int offset, ByteBuffer buf)
        throws IOException, DataFormatException
    {
        Payload payload = new TriggerRequestPayload(offset, buf, mtBufferCache);
        payload.loadPayload();
        return payload;
    }
}
