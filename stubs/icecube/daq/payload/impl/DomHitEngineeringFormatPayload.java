package icecube.daq.payload.impl;

import icecube.daq.payload.IByteBufferCache;
import icecube.daq.payload.IDOMID;
import icecube.daq.payload.IUTCTime;
import icecube.daq.payload.splicer.Payload;
import icecube.daq.trigger.impl.DOMID8B;

import java.nio.ByteBuffer;

/**
 * Stand-in for the DAQ payload library (see README): a DOM hub hit as a payload (payload type
 * 3). No envelope: int length, int DOM hub packet format id, long DOM id, 8 reserved bytes, long
 * UTC time, then one raw engineering hit record.
 */
public class DomHitEngineeringFormatPayload extends Payload
{
    public static final int OFFSET_DOMID = 8;
    public static final int OFFSET_UTCTIME = 24;
    public static final int OFFSET_RECORD = 32;

    public DomHitEngineeringFormatPayload(int offset, ByteBuffer buf, IByteBufferCache cache)
    {
        super(offset, buf, cache);
    }

    /** Writes the UTC time of the payload that starts at offset. */
    public static void writeUTCTime(long utc, int offset, ByteBuffer buf)
    {
        buf.putLong(offset + OFFSET_UTCTIME, utc);
    }

    /** 0: none of the hit, trigger request, readout or event interfaces. */
    public int getPayloadInterfaceType()
    {
        return 0;
    }

    public int getPayloadType()
    {
        return 3;
    }

    public IUTCTime getPayloadTimeUTC()
    {
        return new UTCTime8B(mtbuffer.getLong(mioffset + OFFSET_UTCTIME));
    }

    public IDOMID getDomId()
    {
        return new DOMID8B(mtbuffer.getLong(mioffset + OFFSET_DOMID));
    }
}
