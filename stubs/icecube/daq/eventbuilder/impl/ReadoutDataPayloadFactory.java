package icecube.daq.eventbuilder.impl;

import icecube.daq.payload.splicer.Payload;
import icecube.daq.payload.splicer.PayloadFactory;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.zip.DataFormatException;

/**
 * Stand-in for the DAQ payload library (see README): makes readouts (payload type 12)
 * with their nested hits.
 */
public class ReadoutDataPayloadFactory extends PayloadFactory
{
    public Payload createPayload(int offset, ByteBuffer buf)
        throws IOException, DataFormatException
    {
        Payload payload = new ReadoutDataPayload(offset, buf, mtBufferCache);
        payload.loadPayload();
        return payload;
    }
}
