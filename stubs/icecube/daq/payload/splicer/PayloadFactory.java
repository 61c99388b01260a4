package icecube.daq.payload.splicer;

import icecube.daq.payload.IByteBufferCache;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.zip.DataFormatException;

/**
 * Stand-in for the DAQ payload library (see README): makes a payload of the bytes at an offset.
 */
public abstract class PayloadFactory
{
    /** Cache the payloads' buffers go back to on recycle(); may be null. */
    protected IByteBufferCache mtBufferCache;

    public void setByteBufferCache(IByteBufferCache cache)
    {
        mtBufferCache = cache;
    }

    public abstract Payload createPayload(int offset, ByteBuffer buf)
        throws IOException, DataFormatException;
}
