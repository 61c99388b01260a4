package icecube.daq.trigger.impl;

import icecube.daq.payload.IByteBufferCache;
import icecube.daq.payload.IUTCTime;
import icecube.daq.trigger.IHitPayload;

import java.nio.ByteBuffer;

/**
 * Stand-in for the DAQ payload library (see README): a hit (payload type 1), laid out as the
 * type-2 trigger; the hit time is the payload time.
 */
public class HitPayload extends EngFormatTriggerPayload implements IHitPayload
{
    public HitPayload(int offset, ByteBuffer buf, IByteBufferCache cache)
    {
        super(offset, buf, cache);
    }

    /** 3: a hit. */
    public int getPayloadInterfaceType()
    {
        return 3;
    }

    public IUTCTime getHitTimeUTC()
    {
        return getPayloadTimeUTC();
    }
}
