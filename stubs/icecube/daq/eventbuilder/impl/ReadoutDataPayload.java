package icecube.daq.eventbuilder.impl;

import icecube.daq.eventbuilder.IReadoutDataPayload;
import icecube.daq.payload.IByteBufferCache;
import icecube.daq.payload.MasterPayloadFactory;
import icecube.daq.payload.splicer.Payload;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Vector;
import java.util.zip.DataFormatException;

/**
 * Stand-in for the DAQ payload library (see README): a readout (payload type 12). Body:
 * int uid, int source id, long first UTC, long last UTC, int count N, then N nested type-10
 * payloads.
 */
public class ReadoutDataPayload extends Payload implements IReadoutDataPayload
{
    public static final int OFFSET_COUNT = 40;
    public static final int OFFSET_PAYLOADS = 44;

    private Vector dataPayloads;

    public ReadoutDataPayload(int offset, ByteBuffer buf, IByteBufferCache cache)
    {
        super(offset, buf, cache);
    }

    /** 8: a readout. */
    public int getPayloadInterfaceType()
    {
        return 8;
    }

    /** Decodes the nested payloads once; the factory calls it. */
    public void loadPayload() throws IOException, DataFormatException
    {
        if (dataPayloads == null) {
            dataPayloads = MasterPayloadFactory.createNestedPayloads(mioffset + OFFSET_PAYLOADS,
                mtbuffer, mtbuffer.getInt(mioffset + OFFSET_COUNT));
        }
    }

    public Vector getDataPayloads()
    {
        return dataPayloads;
    }
}
