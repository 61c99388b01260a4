/*
 * Checks the three DOM hub demultiplexers against hand-built hub packets. Each test builds records
 * at chosen seconds with TCalRecords, wraps them in a packet taken from the shared
 * ByteBufferCache, and reads payloads back with getNextSpliceable. A record only becomes a payload
 * once the shared TCalEngine holds calibration records for DOM, so tests call feedEngine or reset
 * the engine first. Once the demultiplexer and its payloads are recycled, the cache must report no
 * outstanding buffers. A last test reads the DOM ids out of a control packet.
 */
package icecube.daq.stringproc.domhub;

import static icecube.daq.stringproc.tcal.TCalRecords.OFFSET;
import static icecube.daq.stringproc.tcal.TCalRecords.domClock;
import static icecube.daq.stringproc.tcal.TCalRecords.utc;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import icecube.daq.payload.ByteBufferCache;
import icecube.daq.payload.IDOMID;
import icecube.daq.payload.MasterPayloadFactory;
import icecube.daq.payload.impl.DomHitEngineeringFormatPayload;
import icecube.daq.payload.impl.MonitorPayload;
import icecube.daq.payload.impl.SuperNovaPayload;
import icecube.daq.payload.splicer.Payload;
import icecube.daq.stringproc.tcal.TCalEngine;
import icecube.daq.stringproc.tcal.TCalRecords;
import icecube.daq.testutil.PayloadBytes;
import icecube.daq.trigger.impl.DOMID8B;

import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.Test;

public class DomHubDeMuxTest
{
    private static final IDOMID DOM = new DOMID8B(0x6f3b1c9a2d7dL);

    /** Demultiplexers by kind: hits, monitor records, supernova records. */
    private static final int HIT = 0, MON = 1, SN = 2;

    private final ByteBufferCache cache = new ByteBufferCache(64);

    private final MasterPayloadFactory factory = new MasterPayloadFactory(cache);

    private final TCalEngine engine = new TCalEngine();

    /**
     * Raw record of the given kind, with the DOM clock of second sec under OFFSET. The same kind
     * and sec give the same bytes, so tests rebuild a record to compare it with a payload's tail.
     */
    private static byte[] record(int iKind, double sec)
    {
        long lClock = domClock(sec, OFFSET);
        if (iKind == HIT) {
            return PayloadBytes.engHitRecord(2, 1, 3, lClock, new short[] {7, -8},
                new short[][] {{1, 2, 3}, null, {4}, null});
        }
        return iKind == MON
            ? PayloadBytes.monitorRecord((short) 0xffcb, lClock, new byte[] {'h', 'i'})
            : PayloadBytes.superNovaRecord(300, lClock, new byte[] {1, 0, 2});
    }

    /** A DOM hub packet of DOM's records, in a buffer of the cache. */
    private ByteBuffer packet(byte[]... records)
    {
        byte[] body = PayloadBytes.concat(records);
        ByteBuffer buf = cache.acquireBuffer(16 + body.length);
        // Header: total length (16 header bytes plus the records), the int 9, then the DOM id.
        // flip sets the limit to the bytes written, so the demultiplexer reads only these.
        buf.putInt(16 + body.length).putInt(9).putLong(DOM.getDomIDAsLong()).put(body).flip();
        return buf;
    }

    private IDomHubDeMuxer deMux(int iKind, ByteBuffer packet)
    {
        return iKind == HIT ? new DomHubHitToTestDaqDeMux(packet, cache, factory, engine)
            : iKind == MON ? new DomHubMonDeMux(packet, cache, factory, engine)
            : new DomHubSuperNovaDeMux(packet, cache, factory, engine);
    }

    /**
     * Calibration records at 1 s and 3 s, so only record clocks between these seconds can be
     * translated to UTC.
     */
    private void feedEngine()
    {
        engine.addRecord(DOM, TCalRecords.record(DOM.getDomIDAsString(), 1, OFFSET));
        engine.addRecord(DOM, TCalRecords.record(DOM.getDomIDAsString(), 3, OFFSET));
    }

    private static IDOMID domId(Payload payload)
    {
        return payload instanceof DomHitEngineeringFormatPayload
            ? ((DomHitEngineeringFormatPayload) payload).getDomId()
            : payload instanceof MonitorPayload ? ((MonitorPayload) payload).getDomId()
            : ((SuperNovaPayload) payload).getDomId();
    }

    @Test
    public void eachDeMuxerMakesOnePayloadPerRecord() throws Exception
    {
        feedEngine();
        // Expected payload types, indexed by HIT, MON and SN.
        int[] aiTypes = {3, 5, 16};
        for (int iKind = HIT; iKind <= SN; iKind++) {
            double[] secs = {2, 2.2, 2.4};
            IDomHubDeMuxer tDeMux = deMux(iKind,
                packet(record(iKind, 2), record(iKind, 2.2), record(iKind, 2.4)));
            assertEquals(DOM, tDeMux.getDomId());
            for (double sec : secs) {
                assertTrue(tDeMux.hasNext());
                Payload tPayload = (Payload) tDeMux.getNextSpliceable(false);
                assertEquals(aiTypes[iKind], tPayload.getPayloadType());
                assertEquals(DOM, domId(tPayload));
                // UTC must be 250 * clock + OFFSET + GPS_OFFSET, to within one tenth of a ns.
                assertEquals(utc(domClock(sec, OFFSET), OFFSET),
                    tPayload.getPayloadTimeUTC().getUTCTimeAsLong(), 1);
                byte[] abRecord = record(iKind, sec);
                // The raw record follows a 32-byte header in a hit payload and a 24-byte one in
                // the others, and runs to the payload's end; a hit record of length L gives
                // payload length 32 + L.
                int iStart = (iKind == HIT) ? 32 : 24;
                assertEquals(iStart + abRecord.length, tPayload.getPayloadLength());
                ByteBuffer tBacking = tPayload.getPayloadBacking();
                assertArrayEquals(abRecord,
                    Arrays.copyOfRange(tBacking.array(), iStart, tBacking.limit()));
                // Each payload is recycled so the outstanding count can reach zero after the loop.
                tPayload.recycle();
            }
            assertFalse(tDeMux.hasNext());
            tDeMux.recycle();
            // Zero means the packet buffer and every payload buffer went back to the cache.
            assertEquals(0, cache.getOutstanding());
        }
    }

    @Test
    public void uncalibratedRecordIsRetriedOrSkipped() throws Exception
    {
        for (int iKind = HIT; iKind <= SN; iKind++) {
            // Empties the engine, which the previous kind's pass fed, so the first record cannot
            // be translated.
            engine.reset();
            IDomHubDeMuxer tDeMux = deMux(iKind, packet(record(iKind, 2), record(iKind, 0.5)));
            // With false, an untranslatable record yields null and stays queued, as hasNext shows.
            assertNull(tDeMux.getNextSpliceable(false));
            assertTrue(tDeMux.hasNext());
            feedEngine();
            Payload tPayload = (Payload) tDeMux.getNextSpliceable(false);
            assertEquals(utc(domClock(2, OFFSET), OFFSET),
                tPayload.getPayloadTimeUTC().getUTCTimeAsLong(), 1);
            tPayload.recycle();
            // the record at 0.5 s lies before the first time calibration record
            assertNull(tDeMux.getNextSpliceable(false));
            assertTrue(tDeMux.hasNext());
            // With true the record is given up: the call returns null again and the demultiplexer
            // is then empty.
            assertNull(tDeMux.getNextSpliceable(true));
            assertFalse(tDeMux.hasNext());
            tDeMux.recycle();
            assertEquals(0, cache.getOutstanding());
        }
    }

    @Test
    public void recordLengthPastThePacketThrows()
    {
        feedEngine();
        for (int iKind = HIT; iKind <= SN; iKind++) {
            byte[] abRecord = record(iKind, 2);
            // Dropping the last byte leaves the record's own length field one byte longer than the
            // packet holds.
            IDomHubDeMuxer tDeMux =
                deMux(iKind, packet(Arrays.copyOf(abRecord, abRecord.length - 1)));
            try {
                tDeMux.getNextSpliceable(true);
                fail("record length past the packet");
            } catch (Exception e) {
                assertTrue(e.getMessage(), e.getMessage().matches("(?i).*invalid.*length.*"));
            }
        }
    }

    @Test
    public void controlPacketListsDomIdsInOrder()
    {
        // 34 bytes: length and type ints, a short count of 3, then three 8-byte DOM ids, expected
        // back in packet order.
        ByteBuffer tBuf = ByteBuffer.allocate(34);
        tBuf.putInt(34).putInt(1).putShort((short) 3).putLong(9).putLong(DOM.getDomIDAsLong())
            .putLong(2).flip();
        assertEquals(Arrays.asList(new DOMID8B(9), DOM, new DOMID8B(2)),
            new DomHubControlDomIdList(tBuf, cache).getDomIds());
    }
}
