package icecube.daq.payload.impl;

import icecube.daq.payload.IByteBufferCache;
import icecube.daq.payload.IDOMID;
import icecube.daq.payload.IUTCTime;
import icecube.daq.payload.splicer.Payload;
import icecube.daq.payload.splicer.PayloadFactory;
import icecube.daq.stringproc.tcal.ITCalEngine;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.zip.DataFormatException;

/**
 * Stand-in for the DAQ payload library (see README): makes monitor payloads (payload type 5).
 */
public class MonitorPayloadFactory extends PayloadFactory
{
    public Payload createPayload(int offset, ByteBuffer buf)
        throws IOException, DataFormatException
    {
        return new MonitorPayload(offset, buf, mtBufferCache);
    }

    /**
     * Builds a type-5 payload of the raw monitor record at pos in a DOM hub packet: a cache
     * buffer of 24 + record length holding the envelope with the UTC time of the record's DOM
     * clock, the DOM id and a copy of the record. Null when the engine gives no time.
     */
    public static ByteBuffer createFormattedBufferFromDomHubRecord(IByteBufferCache cache,
        IDOMID domId, int pos, ByteBuffer packet, ITCalEngine tcal) throws IOException
    {
        return formatDomHubRecord(5, MonitorRecord.readRecordLength(pos, packet), cache, domId,
                                  pos, packet, tcal);
    }

    /**
     * Type-5 or type-16 payload of the record (length bytes, DOM clock at +4) at pos; see
     * createFormattedBufferFromDomHubRecord.
     */
    static ByteBuffer formatDomHubRecord(int type, int length, IByteBufferCache cache,
        IDOMID domId, int pos, ByteBuffer packet, ITCalEngine tcal)
    {
        long domClock = DomHitEngineeringFormatRecord.readDomClock(pos + 4, packet);
        IUTCTime utc = tcal.translateDomClockToIUTCTime(domId, domClock);
        if (utc == null) {
            return null;
        }
        ByteBuffer buf = cache.acquireBuffer(MonitorPayload.OFFSET_RECORD + length);
        buf.putInt(Payload.OFFSET_LENGTH, MonitorPayload.OFFSET_RECORD + length);
        buf.putInt(Payload.OFFSET_TYPE, type);
        buf.putLong(Payload.OFFSET_UTCTIME, utc.getUTCTimeAsLong());
        buf.putLong(MonitorPayload.OFFSET_DOMID, domId.getDomIDAsLong());
        for (int i = 0; i < length; i++) {
            buf.put(MonitorPayload.OFFSET_RECORD + i, packet.get(pos + i));
        }
        buf.position(0);
        buf.limit(MonitorPayload.OFFSET_RECORD + length);
        return buf;
    }
}
