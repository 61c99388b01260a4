package icecube.daq.trigger.impl;

import icecube.daq.payload.IByteBufferCache;
import icecube.daq.payload.impl.DomHitEngineeringFormatRecord;
import icecube.daq.trigger.IHitDataPayload;
import icecube.daq.trigger.IHitDataRecord;

import java.nio.ByteBuffer;

/**
 * Stand-in for the DAQ payload library (see README): an engineering-format hit (payload type
 * 10), laid out as the type-1 hit followed by the DOM's raw engineering hit record.
 */
public class EngineeringFormatHitDataPayload extends HitPayload implements IHitDataPayload
{
    public static final int OFFSET_RECORD = 32;

    private DomHitEngineeringFormatRecord record;

    public EngineeringFormatHitDataPayload(int offset, ByteBuffer buf, IByteBufferCache cache)
    {
        super(offset, buf, cache);
    }

    /** 4: a hit with data. */
    public int getPayloadInterfaceType()
    {
        return 4;
    }

    /** Decodes the hit record once. */
    public void loadPayload()
    {
        if (record == null) {
            record = new DomHitEngineeringFormatRecord(mioffset + OFFSET_RECORD, mtbuffer);
        }
    }

    /** The decoded {@link DomHitEngineeringFormatRecord}. */
    public IHitDataRecord getHitRecord()
    {
        loadPayload();
        return record;
    }
}
