package icecube.daq.payload.impl;

import icecube.daq.payload.IByteBufferCache;
import icecube.daq.payload.IDOMID;
import icecube.daq.payload.splicer.Payload;
import icecube.daq.payload.splicer.PayloadFactory;
import icecube.daq.stringproc.tcal.ITCalEngine;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.zip.DataFormatException;

/**
 * Stand-in for the DAQ payload library (see README): makes supernova payloads (payload type 16).
 */
public class SuperNovaPayloadFactory extends PayloadFactory
{
    public Payload createPayload(int offset, ByteBuffer buf)
        throws IOException, DataFormatException
    {
        return new SuperNovaPayload(offset, buf, mtBufferCache);
    }

    /**
     * Builds a type-16 payload of the raw supernova record at pos in a DOM hub packet: a cache
     * buffer of 24 + block length holding the envelope with the UTC time of the record's DOM
     * clock, the DOM id and a copy of the record. Null when the engine gives no time.
     */
    public static ByteBuffer createFormattedBufferFromDomHubRecord(IByteBufferCache cache,
        IDOMID domId, int pos, ByteBuffer packet, ITCalEngine tcal) throws IOException
    {
        return MonitorPayloadFactory.formatDomHubRecord(16,
            SuperNovaRecord.readBlockLength(pos, packet), cache, domId, pos, packet, tcal);
    }
}
