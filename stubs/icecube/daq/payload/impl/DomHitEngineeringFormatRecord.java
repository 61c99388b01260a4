package icecube.daq.payload.impl;

import icecube.daq.trigger.IHitDataRecord;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Stand-in for the DAQ payload library (see README): the raw engineering hit record as the DOM
 * sends it, decoded into public fields. Record: short length, short format id, byte ATWD chip,
 * byte FADC sample count, 4 bytes ATWD channel sample counts, byte trigger mode, spare byte,
 * 6-byte DOM clock, then the FADC and ATWD samples as shorts.
 */
public class DomHitEngineeringFormatRecord implements IHitDataRecord
{
    public static final int OFFSET_DOMCLOCK = 12;
    public static final int OFFSET_SAMPLES = 18;

    public int miRecordLength;
    public int miFormatID;
    public int miAtwdChip;
    public int miTrigMode;
    public long mlDomClock;
    /** FADC samples; empty when there are none. */
    public short[] maiFADC;
    /** Samples of ATWD channels 0..3; null for a channel that was not read out. */
    public short[][] maiATWD = new short[4][];

    /** Decodes the record that starts at offset in buf. */
    public DomHitEngineeringFormatRecord(int offset, ByteBuffer buf)
    {
        miRecordLength = buf.getShort(offset) & 0xffff;
        miFormatID = buf.getShort(offset + 2) & 0xffff;
        miAtwdChip = buf.get(offset + 4);
        miTrigMode = buf.get(offset + 10) & 0xff;
        mlDomClock = readDomClock(offset + OFFSET_DOMCLOCK, buf);
        int pos = offset + OFFSET_SAMPLES;
        maiFADC = readSamples(pos, buf.get(offset + 5) & 0xff, buf);
        pos += 2 * maiFADC.length;
        for (int ch = 0; ch < maiATWD.length; ch++) {
            int samples = buf.get(offset + 6 + ch) & 0xff;
            if (samples > 0) {
                maiATWD[ch] = readSamples(pos, samples, buf);
                pos += 2 * samples;
            }
        }
    }

    private static short[] readSamples(int pos, int count, ByteBuffer buf)
    {
        short[] samples = new short[count];
        for (int i = 0; i < count; i++) {
            samples[i] = buf.getShort(pos + 2 * i);
        }
        return samples;
    }

    /** Reads a 6-byte unsigned DOM clock at pos. */
    public static long readDomClock(int pos, ByteBuffer buf)
    {
        long clock = 0;
        for (int i = 0; i < 6; i++) {
            clock = (clock << 8) | (buf.get(pos + i) & 0xff);
        }
        return clock;
    }

    /**
     * Reads the DOM clock of the record that starts at offset.
     *
     * @throws IOException if the clock lies past the buffer's limit
     */
    public static long extractDomClockValue(int offset, ByteBuffer buf) throws IOException
    {
        if (offset + OFFSET_SAMPLES > buf.limit()) {
            throw new IOException("No DOM clock at " + offset + ": buffer ends at " + buf.limit());
        }
        return readDomClock(offset + OFFSET_DOMCLOCK, buf);
    }

    /** This record. */
    public Object getRecord()
    {
        return this;
    }
}
