package icecube.daq.stringproc.tcal;

/**
 * Test helper: time calibration records of a DOM whose clock runs at a fixed offset from the DOR
 * clock, with a 5 us cable delay each way and GPS quality ' '. UTC = DOR time + GPS_OFFSET, and a
 * DOM clock value t stands for the UTC time 250 * t + offset + GPS_OFFSET.
 */
public final class TCalRecords
{
    /** UTC minus DOR time (tenths of a ns): GPS second 1000 starts at DOR tick 0. */
    public static final long GPS_OFFSET = 1000L * 10000000000L;

    /** DOR time minus 250 * DOM clock (tenths of a ns) that the tests use. */
    public static final long OFFSET = -1000000000250L;

    private static final long CABLE = 50000;

    /** Receive time stamps come 15.5 samples (500 each) after the pulse's zero crossing. */
    private static final long WAVEFORM_DELAY = 7750;

    private TCalRecords()
    {
    }

    /** DOR time (tenths of a ns) of second sec. */
    public static long dorTime(double sec)
    {
        return 500 * (long) (sec * 20000000 + 12345);
    }

    /** DOM clock at second sec of a DOM with the offset. */
    public static long domClock(double sec, long lOffset)
    {
        return (dorTime(sec) - lOffset) / 250;
    }

    /** UTC time a DOM clock value stands for with the offset. */
    public static long utc(long lDomClock, long lOffset)
    {
        return 250 * lDomClock + lOffset + GPS_OFFSET;
    }

    /** The 48 samples of one bipolar pulse crossing zero at sample 31.5. */
    public static int[] pulse()
    {
        int[] aiWave = new int[48];
        aiWave[28] = 100;
        aiWave[29] = 300;
        aiWave[30] = 400;
        aiWave[31] = 300;
        aiWave[32] = -300;
        aiWave[33] = -400;
        return aiWave;
    }

    /** The record of the exchange the DOR starts at second sec (lOffset - OFFSET: n * 500). */
    public static TimeCalibRecordObject record(String sDomId, double sec, long lOffset,
                                               int[] aiDomWave)
    {
        final long dorTx = dorTime(sec) / 500;
        final long domRx = (500 * dorTx + CABLE + WAVEFORM_DELAY - lOffset) / 250;
        final long domTx = domRx + 40;
        final long dorRx = (250 * domTx + lOffset + CABLE + WAVEFORM_DELAY) / 500;
        final long gpsSync = dorTx / 20000000 * 20000000;
        TimeCalibRecord tRecord = new TimeCalibRecord() {
            public long getDomTXTime() { return domTx; }
            public long getDomRXTime() { return domRx; }
            public long getDorTXTime() { return dorTx; }
            public long getDorRXTime() { return dorRx; }
            public int[] getDomWaveform() { return aiDomWave; }
            public int[] getDorWaveform() { return pulse(); }
            public String getDomId() { return sDomId; }
            public int getGpsSeconds() { return (int) (gpsSync / 20000000 + 1000); }
            public byte getGpsQualityByte() { return (byte) ' '; }
            public long getDorGpsSyncTime() { return gpsSync; }
        };
        return new TimeCalibRecordObject(tRecord);
    }

    public static TimeCalibRecordObject record(String sDomId, double sec, long lOffset)
    {
        return record(sDomId, sec, lOffset, pulse());
    }
}
