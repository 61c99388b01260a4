package icecube.daq.testutil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Builds payload bytes as laid out in the shared payload-format.md (big-endian): each method
 * gives one whole payload or raw record; nested payloads are passed in as built bytes.
 */
public final class PayloadBytes
{
    private PayloadBytes()
    {
    }

    /** Writes each field: Integer as int, Long as long, Short as short, byte[] as is. */
    private static byte[] fields(Object... fields)
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            for (Object field : fields) {
                if (field instanceof Integer) {
                    out.writeInt((Integer) field);
                } else if (field instanceof Long) {
                    out.writeLong((Long) field);
                } else if (field instanceof Short) {
                    out.writeShort((Short) field);
                } else if (field instanceof byte[]) {
                    out.write((byte[]) field);
                } else {
                    throw new IllegalArgumentException("field " + field);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    /** The byte arrays back to back. */
    public static byte[] concat(byte[]... parts)
    {
        return fields((Object[]) parts);
    }

    /** A 6-byte DOM clock. */
    public static byte[] clock(long domClock)
    {
        byte[] b = new byte[6];
        for (int i = 0; i < 6; i++) {
            b[i] = (byte) (domClock >>> (8 * (5 - i)));
        }
        return b;
    }

    /** Envelope (length, type, UTC time) followed by the body fields. */
    public static byte[] payload(int type, long utc, Object... body)
    {
        byte[] rest = fields(body);
        return concat(fields(16 + rest.length, type, utc), rest);
    }

    /** Type 1 hit. */
    public static byte[] hit(long utc, int sourceId, int triggerType, long domId)
    {
        return payload(1, utc, sourceId, triggerType, domId);
    }

    /** Type 2 engineering-format trigger. */
    public static byte[] trigger(long utc, int sourceId, int triggerType, long domId)
    {
        return payload(2, utc, sourceId, triggerType, domId);
    }

    /** Type 9 trigger request holding the given payloads. */
    public static byte[] triggerRequest(long utc, int uid, int triggerType, int sourceId,
                                        long firstUtc, long lastUtc, byte[]... payloads)
    {
        return payload(9, utc, uid, triggerType, sourceId, firstUtc, lastUtc, payloads.length,
                       concat(payloads));
    }

    /**
     * Raw engineering hit record; atwd has 4 channels, null for one not read out.
     */
    public static byte[] engHitRecord(int formatId, int atwdChip, int trigMode, long domClock,
                                      short[] fadc, short[][] atwd)
    {
        int samples = fadc.length;
        byte[] counts = new byte[4];
        for (int ch = 0; ch < 4; ch++) {
            counts[ch] = (byte) (atwd[ch] == null ? 0 : atwd[ch].length);
            samples += counts[ch] & 0xff;
        }
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.writeBytes(fields(toShorts(fadc)));
        for (short[] channel : atwd) {
            if (channel != null) {
                data.writeBytes(fields(toShorts(channel)));
            }
        }
        return fields((short) (18 + 2 * samples), (short) formatId,
                      new byte[] {(byte) atwdChip, (byte) fadc.length}, counts,
                      new byte[] {(byte) trigMode, 0}, clock(domClock), data.toByteArray());
    }

    private static Object[] toShorts(short[] values)
    {
        Object[] boxed = new Object[values.length];
        for (int i = 0; i < values.length; i++) {
            boxed[i] = values[i];
        }
        return boxed;
    }

    /** Type 10 engineering-format hit holding a raw record. */
    public static byte[] engHit(long utc, int sourceId, int triggerType, long domId,
                                byte[] record)
    {
        return payload(10, utc, sourceId, triggerType, domId, record);
    }

    /** Type 12 readout holding type-10 hits. */
    public static byte[] readout(long utc, int uid, int sourceId, long firstUtc, long lastUtc,
                                 byte[]... hits)
    {
        return payload(12, utc, uid, sourceId, firstUtc, lastUtc, hits.length, concat(hits));
    }

    /** Type 13 event holding a type-9 trigger request and type-12 readouts. */
    public static byte[] event(long utc, int uid, int sourceId, long firstUtc, long lastUtc,
                               int run, byte[] triggerRequest, byte[]... readouts)
    {
        return payload(13, utc, uid, sourceId, firstUtc, lastUtc, run, triggerRequest,
                       readouts.length, concat(readouts));
    }

    /** Raw monitor record. */
    public static byte[] monitorRecord(short recType, long domClock, byte[] data)
    {
        return fields((short) (10 + data.length), recType, clock(domClock), data);
    }

    /** Type 5 monitor payload holding a raw record. */
    public static byte[] monitor(long utc, long domId, byte[] record)
    {
        return payload(5, utc, domId, record);
    }

    /** Raw supernova record, one scaler byte per window. */
    public static byte[] superNovaRecord(int formatId, long domClock, byte[] scalers)
    {
        return fields((short) (10 + scalers.length), (short) formatId, clock(domClock), scalers);
    }

    /** Type 16 supernova payload holding a raw record. */
    public static byte[] superNova(long utc, long domId, byte[] record)
    {
        return payload(16, utc, domId, record);
    }

    /** Writes the payloads back to back to a file. */
    public static void write(String fileName, byte[]... payloads) throws IOException
    {
        try (OutputStream out = new FileOutputStream(fileName)) {
            out.write(concat(payloads));
        }
    }
}
