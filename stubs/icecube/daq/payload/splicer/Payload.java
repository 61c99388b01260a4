package icecube.daq.payload.splicer;

import icecube.daq.payload.IByteBufferCache;
import icecube.daq.payload.IPayload;
import icecube.daq.payload.IUTCTime;
import icecube.daq.payload.impl.UTCTime8B;
import icecube.daq.splicer.Spliceable;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.zip.DataFormatException;

/**
 * Stand-in for the DAQ payload library (see README): base of all payloads. The envelope
 * (length, type, UTC time) is read from the buffer at the payload's offset, big-endian.
 */
public abstract class Payload implements IPayload, Spliceable
{
    public static final int OFFSET_LENGTH = 0;
    public static final int OFFSET_TYPE = 4;
    public static final int OFFSET_UTCTIME = 8;
    public static final int OFFSET_BODY = 16;

    protected ByteBuffer mtbuffer;
    protected int mioffset;
    protected IByteBufferCache mtBufferCache;

    protected Payload(int offset, ByteBuffer buf, IByteBufferCache cache)
    {
        mtbuffer = buf;
        mioffset = offset;
        mtBufferCache = cache;
    }

    public ByteBuffer getPayloadBacking()
    {
        return mtbuffer;
    }

    public int getPayloadLength()
    {
        return mtbuffer.getInt(mioffset + OFFSET_LENGTH);
    }

    public int getPayloadType()
    {
        return mtbuffer.getInt(mioffset + OFFSET_TYPE);
    }

    public IUTCTime getPayloadTimeUTC()
    {
        return new UTCTime8B(mtbuffer.getLong(mioffset + OFFSET_UTCTIME));
    }

    /** Decodes the body; the getters do this themselves, so it may be called any number of times. */
    public void loadPayload() throws IOException, DataFormatException
    {
    }

    /** Gives the buffer back to the cache it came from. */
    public void recycle()
    {
        if (mtBufferCache != null && mtbuffer != null) {
            mtBufferCache.returnBuffer(mtbuffer);
        }
        mtbuffer = null;
    }

    public int compareSpliceable(Spliceable spliceable)
    {
        long mine = getPayloadTimeUTC().getUTCTimeAsLong();
        long other = ((IPayload) spliceable).getPayloadTimeUTC().getUTCTimeAsLong();
        return Long.compare(mine, other);
    }
}
