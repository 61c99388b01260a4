package icecube.daq.trigger.impl;

import icecube.daq.payload.IByteBufferCache;
import icecube.daq.payload.ISourceID;
import icecube.daq.payload.IUTCTime;
import icecube.daq.payload.MasterPayloadFactory;
import icecube.daq.payload.impl.SourceID4B;
import icecube.daq.payload.impl.UTCTime8B;
import icecube.daq.payload.splicer.Payload;
import icecube.daq.trigger.ITriggerRequestPayload;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Vector;
import java.util.zip.DataFormatException;

/**
 * Stand-in for the DAQ payload library (see README): a trigger request (payload type 9). Body:
 * int uid, int trigger type, int source id, long first UTC, long last UTC, int count N, then N
 * nested payloads.
 */
public class TriggerRequestPayload extends Payload implements ITriggerRequestPayload
{
    public static final int OFFSET_UID = 16;
    public static final int OFFSET_TRIGGERTYPE = 20;
    public static final int OFFSET_SOURCEID = 24;
    public static final int OFFSET_FIRSTTIME = 28;
    public static final int OFFSET_LASTTIME = 36;
    public static final int OFFSET_COUNT = 44;
    public static final int OFFSET_PAYLOADS = 48;

    private Vector payloads;

    public TriggerRequestPayload(int offset, ByteBuffer buf, IByteBufferCache cache)
    {
        super(offset, buf, cache);
    }

    /** 6: a trigger request. */
    public int getPayloadInterfaceType()
    {
        return 6;
    }

    /** Decodes the nested payloads once; the factory calls it. */
    public void loadPayload() throws IOException, DataFormatException
    {
        if (payloads == null) {
            payloads = MasterPayloadFactory.createNestedPayloads(mioffset + OFFSET_PAYLOADS,
                mtbuffer, mtbuffer.getInt(mioffset + OFFSET_COUNT));
        }
    }

    public int getUID()
    {
        return mtbuffer.getInt(mioffset + OFFSET_UID);
    }

    public int getTriggerType()
    {
        return mtbuffer.getInt(mioffset + OFFSET_TRIGGERTYPE);
    }

    public ISourceID getSourceID()
    {
        return new SourceID4B(mtbuffer.getInt(mioffset + OFFSET_SOURCEID));
    }

    public IUTCTime getFirstTimeUTC()
    {
        return new UTCTime8B(mtbuffer.getLong(mioffset + OFFSET_FIRSTTIME));
    }

    public IUTCTime getLastTimeUTC()
    {
        return new UTCTime8B(mtbuffer.getLong(mioffset + OFFSET_LASTTIME));
    }

    public Vector getPayloads()
    {
        return payloads;
    }
}
