/*
 * Builds payload bytes with PayloadBytes and decodes them through MasterPayloadFactory, checking
 * the nested event layout, dispatch on payload type, reading whole and truncated files with and
 * without a buffer cache, and the text form of DOM IDs. The create helper places the bytes at a
 * nonzero offset inside a larger buffer, so decoding has to start at the offset it is given and
 * not at position zero.
 */
package icecube.daq.payload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import icecube.daq.eventbuilder.IEventPayload;
import icecube.daq.eventbuilder.IReadoutDataPayload;
import icecube.daq.payload.impl.DomHitEngineeringFormatRecord;
import icecube.daq.payload.impl.MonitorPayload;
import icecube.daq.payload.impl.MonitorPayloadFactory;
import icecube.daq.payload.impl.MonitorRecord;
import icecube.daq.payload.impl.SuperNovaPayload;
import icecube.daq.payload.impl.SuperNovaPayloadFactory;
import icecube.daq.payload.impl.SuperNovaRecord;
import icecube.daq.payload.splicer.Payload;
import icecube.daq.testutil.PayloadBytes;
import icecube.daq.trigger.IHitDataPayload;
import icecube.daq.trigger.IHitPayload;
import icecube.daq.trigger.ITriggerPayload;
import icecube.daq.trigger.ITriggerRequestPayload;
import icecube.daq.trigger.impl.DOMID8B;
import icecube.daq.trigger.impl.EngFormatTriggerPayloadFactory;

import java.io.EOFException;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Vector;
import java.util.zip.DataFormatException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PayloadRulesTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static Payload create(byte[] bytes, int offset) throws Exception
    {
        // Leading bytes stay zero; the payload starts at offset and ends at the buffer's end.
        ByteBuffer buf = ByteBuffer.allocate(offset + bytes.length);
        buf.position(offset);
        buf.put(bytes);
        return new MasterPayloadFactory().createPayload(offset, buf);
    }

    @Test
    public void nestedPayloadsAreDecodedInPlace() throws Exception
    {
        // Format 3, trigger mode 6, DOM clock 0xa1b2c3d4e5f6 and no FADC samples; ATWD channels 1
        // and 3 hold samples and channels 0 and 2 are absent.
        byte[] record = PayloadBytes.engHitRecord(3, 1, 6, 0xa1b2c3d4e5f6L, new short[0],
                                                  new short[][] {null, {-2, 9}, null, {4}});
        byte[] inner = PayloadBytes.triggerRequest(12, 2, 0, 4000, 12, 12,
                                                   PayloadBytes.hit(12, 12029, 1, 0x2aL));
        // The outer request holds a trigger and the inner request, so requests nest two levels
        // deep.
        byte[] request = PayloadBytes.triggerRequest(11, 1, 3, 6000, 11, 12,
                                                     PayloadBytes.trigger(11, 12021, 4, 0x1L),
                                                     inner);
        // The event holds the request and two readouts: one empty, and one carrying a single
        // engineering hit.
        byte[] event = PayloadBytes.event(10, 5, 6000, 10, 13, 117, request,
                                          PayloadBytes.readout(10, 3, 12021, 10, 13),
                                          PayloadBytes.readout(10, 4, 12029, 10, 13,
                                              PayloadBytes.engHit(13, 12029, 6, 0x2aL, record)));

        IEventPayload ev = (IEventPayload) create(event, 7);
        ((Payload) ev).loadPayload();
        // The payload length counts the event bytes only, not the 7 leading bytes.
        assertEquals(event.length, ev.getPayloadLength());
        ITriggerRequestPayload req = ev.getTriggerRequestPayload();
        assertEquals(1, req.getUID());
        Vector held = req.getPayloads();
        // Interface type 2 marks the trigger, matching the factory chosen for type 2 below.
        assertEquals(2, ((ITriggerPayload) held.get(0)).getPayloadInterfaceType());
        Vector hits = ((ITriggerRequestPayload) held.get(1)).getPayloads();
        assertEquals(12029, ((IHitPayload) hits.get(0)).getSourceID().getSourceID());

        Vector readouts = ev.getReadoutDataPayloads();
        // An empty readout decodes to an empty list, not to null.
        assertEquals(0, ((IReadoutDataPayload) readouts.get(0)).getDataPayloads().size());
        IHitDataPayload hit =
            (IHitDataPayload) ((IReadoutDataPayload) readouts.get(1)).getDataPayloads().get(0);
        assertEquals(13, hit.getHitTimeUTC().getUTCTimeAsLong());
        DomHitEngineeringFormatRecord rec = (DomHitEngineeringFormatRecord) hit.getHitRecord();
        assertSame(rec, rec.getRecord());
        // The record length covers every byte of the record.
        assertEquals(record.length, rec.miRecordLength);
        assertEquals(3, rec.miFormatID);
        assertEquals(6, rec.miTrigMode);
        assertEquals(0xa1b2c3d4e5f6L, rec.mlDomClock);
        assertEquals(0, rec.maiFADC.length);
        assertNull(rec.maiATWD[0]);
        assertArrayEquals(new short[] {-2, 9}, rec.maiATWD[1]);
        assertArrayEquals(new short[] {4}, rec.maiATWD[3]);
    }

    @Test
    public void truncatedFileEndsInEOFException() throws Exception
    {
        byte[] hit = PayloadBytes.hit(10, 1, 2, 3);
        File file = tmp.newFile();
        // The second payload is cut to 20 bytes, so the file ends inside it.
        PayloadBytes.write(file.getPath(), hit, Arrays.copyOf(hit, 20));

        PayloadReader reader = new PayloadReader(file.getPath());
        reader.open();
        ByteBuffer buf = ByteBuffer.allocate(1024);
        reader.readNextPayload(buf);
        // After a read the buffer's limit is the payload's length.
        assertEquals(hit.length, buf.limit());
        try {
            reader.readNextPayload(buf);
            fail("read a truncated payload");
        } catch (EOFException expected) {
        }

        ByteBufferCache cache = new ByteBufferCache(64);
        CachedPayloadReader cached =
            new CachedPayloadReader(file.getPath(), new MasterPayloadFactory(cache), cache);
        cached.open();
        Payload payload = cached.readNextPayload();
        // The payload holds one cache buffer until it is recycled.
        assertEquals(1, cache.getOutstanding());
        payload.recycle();
        assertEquals(0, cache.getOutstanding());
        try {
            cached.readNextPayload();
            fail("read a truncated payload");
        } catch (EOFException expected) {
            // The failed read leaves no buffer outstanding.
            assertEquals(0, cache.getOutstanding());
        }
        cached.close();
    }

    @Test
    public void factoryDispatchesOnPayloadType() throws Exception
    {
        MasterPayloadFactory master = new MasterPayloadFactory();
        assertTrue(master.getPayloadFactory(2) instanceof EngFormatTriggerPayloadFactory);
        assertTrue(master.getPayloadFactory(5) instanceof MonitorPayloadFactory);
        assertTrue(master.getPayloadFactory(16) instanceof SuperNovaPayloadFactory);
        // A hit made by PayloadBytes.hit reports interface type 3.
        assertEquals(3, create(PayloadBytes.hit(1, 2, 3, 4), 0).getPayloadInterfaceType());

        // Decoded at offset 3, with a record type that has 0xFF in its high byte.
        MonitorPayload mon = (MonitorPayload) create(PayloadBytes.monitor(5, 0x2aL,
            PayloadBytes.monitorRecord((short) 0xffcb, 9, new byte[] {65, 66})), 3);
        assertEquals("00000000002a", mon.getDomId().getDomIDAsString());
        MonitorRecord monRec = mon.getMonitorRecord();
        // correctRecordType turns 0xffcb into 203 and leaves 200 as it is.
        assertEquals(203, MonitorRecord.correctRecordType(monRec.msiRecType));
        assertEquals(200, MonitorRecord.correctRecordType((short) 200));
        ByteBuffer monBuf = mon.getPayloadBacking();
        // readRecordLength takes an absolute position, so the payload's offset must be added to
        // OFFSET_RECORD.
        assertEquals(12, MonitorRecord.readRecordLength(3 + MonitorPayload.OFFSET_RECORD, monBuf));

        SuperNovaPayload sn = (SuperNovaPayload) create(PayloadBytes.superNova(5, 0x2aL,
            PayloadBytes.superNovaRecord(300, 0x123456789aL, new byte[] {1, 0, 7})), 0);
        SuperNovaRecord snRec = sn.getSuperNovaRecord();
        // A block of 13 bytes holds the 3 scalar bytes.
        assertEquals(13, snRec.miBlockLen);
        assertEquals(300, snRec.miFormatId);
        assertEquals(0x123456789aL, snRec.mlDomClock);
        assertArrayEquals(new byte[] {1, 0, 7}, snRec.mabScalarData);

        try {
            // Type 7 has no factory, so creation fails with DataFormatException.
            create(PayloadBytes.payload(7, 5L), 0);
            fail("made a payload of unknown type 7");
        } catch (DataFormatException expected) {
        }
    }

    @Test
    public void domIdTextIsTwelveLowercaseHexDigits()
    {
        // Upper-case input comes out in lower case.
        assertEquals("6f3b1c9a2d7d", new DOMID8B(0x6F3B1C9A2D7DL).getDomIDAsString());
        // Small values are zero-padded to twelve digits.
        assertEquals("00000000002a", new DOMID8B(42).toString());
        // Equality and hash code go by value, so two separate objects with 42 match.
        assertEquals(new DOMID8B(42), new DOMID8B(42));
        assertEquals(new DOMID8B(42).hashCode(), new DOMID8B(42).hashCode());
    }
}
