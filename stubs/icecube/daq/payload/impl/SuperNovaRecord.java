package icecube.daq.payload.impl;

import java.nio.ByteBuffer;

/**
 * Stand-in for the DAQ payload library (see README): a raw supernova record as the DOM sends it.
 * Record: short block length, short format id, 6-byte DOM clock of the first window, then one
 * scaler byte per 1.6384 ms window.
 */
public class SuperNovaRecord
{
    public static final int OFFSET_DOMCLOCK = 4;
    public static final int OFFSET_SCALERS = 10;

    /** Block length, the 10 header bytes included. */
    public int miBlockLen;
    public int miFormatId;
    public long mlDomClock;
    public byte[] mabScalarData;

    /** Decodes the record that starts at pos in buf. */
    public SuperNovaRecord(int pos, ByteBuffer buf)
    {
        miBlockLen = readBlockLength(pos, buf);
        miFormatId = buf.getShort(pos + 2) & 0xffff;
        mlDomClock = DomHitEngineeringFormatRecord.readDomClock(pos + OFFSET_DOMCLOCK, buf);
        mabScalarData = new byte[Math.max(0, miBlockLen - OFFSET_SCALERS)];
        for (int i = 0; i < mabScalarData.length; i++) {
            mabScalarData[i] = buf.get(pos + OFFSET_SCALERS + i);
        }
    }

    /** Block length of the record at pos, its 10 header bytes included. */
    public static int readBlockLength(int pos, ByteBuffer buf)
    {
        return buf.getShort(pos) & 0xffff;
    }
}
