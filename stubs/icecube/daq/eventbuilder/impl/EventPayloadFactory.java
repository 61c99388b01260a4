package icecube.daq.eventbuilder.impl;

import icecube.daq.payload.splicer.Payload;
import icecube.daq.payload.splicer.PayloadFactory;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.zip.DataFormatException;

/**
 * Stand-in for the DAQ payload library (see README): makes events (payload type 13) with
 * their nested trigger request and readouts.
 */
public class EventPayloadFactory extends PayloadFactory
{
    public Payload createPayload(int offset, ByteBuffer buf)
        throws IOException, DataFormatException
    {
        Payload payload = new EventPayload(offset, buf, mtBufferCache);
        payload.loadPayload();
        return payload;
    }
}
