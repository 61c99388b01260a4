package icecube.daq.payload.impl;

import java.nio.ByteBuffer;

/**
 * Stand-in for the DAQ payload library (see README): the head of a raw monitor record as the
 * DOM sends it. Record: short length, short record type, 6-byte DOM clock, then the data.
 */
public class MonitorRecord
{
    /** Record type as written; see {@link #correctRecordType(short)}. */
    public short msiRecType;

    /** Decodes the record that starts at pos in buf. */
    public MonitorRecord(int pos, ByteBuffer buf)
    {
        msiRecType = buf.getShort(pos + 2);
    }

    /** Length of the record at pos, its length field included. */
    public static int readRecordLength(int pos, ByteBuffer buf)
    {
        return buf.getShort(pos) & 0xffff;
    }

    /**
     * The record type code (200..204): the DOM writes it in the low byte and the high byte may
     * be 0xFF.
     */
    public static short correctRecordType(short recType)
    {
        return (short) (recType & 0xff);
    }
}
