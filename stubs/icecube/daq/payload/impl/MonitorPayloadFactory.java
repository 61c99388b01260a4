package icecube.daq.payload.impl;

import icecube.daq.payload.splicer.Payload;
import icecube.daq.payload.splicer.PayloadFactory;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.zip.DataFormatException;

/**
 * Stand-in for the DAQ payload library (see README): makes monitor payloads (payload type 5).
 */
public class MonitorPayloadFactory extends PayloadFactory
{
    public Payload createPayload(int offset, ByteBuffer buf)
        throws IOException, DataFormatException
    {
        return new MonitorPayload(offset, buf, mtBufferCache);
    }
}
