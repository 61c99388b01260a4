package icecube.daq.payload.impl;

import icecube.daq.payload.splicer.Payload;
import icecube.daq.payload.splicer.PayloadFactory;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.zip.DataFormatException;

/**
 * Stand-in for the DAQ payload library (see README): makes DOM hub hit payloads (payload type
 * 3).
 */
public class DomHitEngineeringFormatPayloadFactory extends PayloadFactory
{
    public Payload createPayload(int offset, ByteBuffer buf)
        throws IOException, DataFormatException
    {
        return new DomHitEngineeringFormatPayload(offset, buf, mtBufferCache);
    }
}
