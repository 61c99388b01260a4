package icecube.daq.trigger.impl;

import icecube.daq.payload.IByteBufferCache;
import icecube.daq.payload.IDOMID;
import icecube.daq.payload.ISourceID;
import icecube.daq.payload.impl.SourceID4B;
import icecube.daq.payload.splicer.Payload;
import icecube.daq.trigger.ITriggerPayload;

import java.nio.ByteBuffer;

/**
 * Stand-in for the DAQ payload library (see README): an engineering-format trigger (payload
 * type 2). Body: int source id, int trigger type, long DOM id.
 */
public class EngFormatTriggerPayload extends Payload implements ITriggerPayload
{
    public static final int OFFSET_SOURCEID = 16;
    public static final int OFFSET_TRIGGERTYPE = 20;
    public static final int OFFSET_DOMID = 24;

    public EngFormatTriggerPayload(int offset, ByteBuffer buf, IByteBufferCache cache)
    {
        super(offset, buf, cache);
    }

    /** 2: a trigger that is neither a hit nor a trigger request. */
    public int getPayloadInterfaceType()
    {
        return 2;
    }

    public int getTriggerType()
    {
        return mtbuffer.getInt(mioffset + OFFSET_TRIGGERTYPE);
    }

    public ISourceID getSourceID()
    {
        return new SourceID4B(mtbuffer.getInt(mioffset + OFFSET_SOURCEID));
    }

    public IDOMID getDOMID()
    {
        return new DOMID8B(mtbuffer.getLong(mioffset + OFFSET_DOMID));
    }
}
