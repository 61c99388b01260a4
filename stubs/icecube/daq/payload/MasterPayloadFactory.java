package icecube.daq.payload;

import icecube.daq.eventbuilder.impl.EventPayloadFactory;
import icecube.daq.eventbuilder.impl.ReadoutDataPayloadFactory;
import icecube.daq.payload.impl.MonitorPayloadFactory;
import icecube.daq.payload.impl.SuperNovaPayloadFactory;
import icecube.daq.payload.splicer.Payload;
import icecube.daq.payload.splicer.PayloadFactory;
import icecube.daq.trigger.impl.EngFormatTriggerPayloadFactory;
import icecube.daq.trigger.impl.EngineeringFormatHitDataPayloadFactory;
import icecube.daq.trigger.impl.HitPayloadFactory;
import icecube.daq.trigger.impl.TriggerRequestPayloadFactory;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.zip.DataFormatException;

/**
 * Stand-in for the DAQ payload library (see README): makes a payload of any known type, handing
 * it to the factory of the type found in the payload's envelope.
 */
public class MasterPayloadFactory extends PayloadFactory
{
    /** Makes nested payloads; they live in their parent's buffer and hold no cache. */
    private static final MasterPayloadFactory NESTED = new MasterPayloadFactory();

    /** One factory per payload type. */
    protected final Map factories = new HashMap();

    public MasterPayloadFactory()
    {
        this(null);
    }

    public MasterPayloadFactory(IByteBufferCache cache)
    {
        mtBufferCache = cache;
        addPayloadFactory(1, new HitPayloadFactory());
        addPayloadFactory(2, new EngFormatTriggerPayloadFactory());
        addPayloadFactory(5, new MonitorPayloadFactory());
        addPayloadFactory(9, new TriggerRequestPayloadFactory());
        addPayloadFactory(10, new EngineeringFormatHitDataPayloadFactory());
        addPayloadFactory(12, new ReadoutDataPayloadFactory());
        addPayloadFactory(13, new EventPayloadFactory());
        addPayloadFactory(16, new SuperNovaPayloadFactory());
    }

    /** Registers the factory of a type; it gets this factory's cache. */
    protected void addPayloadFactory(int type, PayloadFactory factory)
    {
        factory.setByteBufferCache(mtBufferCache);
        factories.put(Integer.valueOf(type), factory);
    }

    /** The factory of one payload type, null for an unknown type. */
    public PayloadFactory getPayloadFactory(int type)
    {
        return (PayloadFactory) factories.get(Integer.valueOf(type));
    }

    /** Also hands the cache to the factory of each type. */
    public void setByteBufferCache(IByteBufferCache cache)
    {
        super.setByteBufferCache(cache);
        for (Object factory : factories.values()) {
            ((PayloadFactory) factory).setByteBufferCache(cache);
        }
    }

    /**
     * @throws DataFormatException for a payload type without a factory
     */
    public Payload createPayload(int offset, ByteBuffer buf)
        throws IOException, DataFormatException
    {
        int type = buf.getInt(offset + Payload.OFFSET_TYPE);
        PayloadFactory factory = getPayloadFactory(type);
        if (factory == null) {
            throw new DataFormatException("Unknown payload type " + type + " at " + offset);
        }
        return factory.createPayload(offset, buf);
    }

    /**
     * Makes the count payloads written back to back from offset; they share buf and hold no
     * cache.
     */
    public static Vector createNestedPayloads(int offset, ByteBuffer buf, int count)
        throws IOException, DataFormatException
    {
        Vector payloads = new Vector();
        for (int i = 0; i < count; i++) {
            Payload payload = createNestedPayload(offset, buf);
            payloads.add(payload);
            offset += payload.getPayloadLength();
        }
        return payloads;
    }

    /** Makes the payload at offset; it shares buf and holds no cache. */
    public static Payload createNestedPayload(int offset, ByteBuffer buf)
        throws IOException, DataFormatException
    {
        if (offset + Payload.OFFSET_BODY > buf.limit()
            || offset + buf.getInt(offset) > buf.limit()) {
            throw new DataFormatException("Nested payload at " + offset + " runs past the end");
        }
        return NESTED.createPayload(offset, buf);
    }
}
