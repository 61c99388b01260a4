package icecube.daq.payload.impl;

import icecube.daq.payload.IByteBufferCache;
import icecube.daq.payload.IDOMID;
import icecube.daq.payload.splicer.Payload;
import icecube.daq.trigger.impl.DOMID8B;

import java.nio.ByteBuffer;

/**
 * Stand-in for the DAQ payload library (see README): a supernova payload (payload type 16).
 * Body: long DOM id, then one raw supernova record.
 */
public class SuperNovaPayload extends Payload
{
    public static final int OFFSET_DOMID = 16;
    public static final int OFFSET_RECORD = 24;

    private SuperNovaRecord record;

    public SuperNovaPayload(int offset, ByteBuffer buf, IByteBufferCache cache)
    {
        super(offset, buf, cache);
    }

    /** 0: none of the hit, trigger request, readout or event interfaces. */
    public int getPayloadInterfaceType()
    {
        return 0;
    }

    /** Decodes the record once. */
    public void loadPayload()
    {
        if (record == null) {
            record = new SuperNovaRecord(mioffset + OFFSET_RECORD, mtbuffer);
        }
    }

    public IDOMID getDomId()
    {
        return new DOMID8B(mtbuffer.getLong(mioffset + OFFSET_DOMID));
    }

    public SuperNovaRecord getSuperNovaRecord()
    {
        loadPayload();
        return record;
    }
}
