package icecube.daq.testutil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the sample inputs of the data-quality monitors under stubs/data (see README):
 * monitor.dat (type 5), supernova.dat (type 16) and physics-events.dat (type 13), each on the
 * six DOMs of the default geometry, in time order.
 */
public final class DataCheckerSamples
{
    /** DOM ids of the default geometry (21-1, 21-2, 21-61, 29-1, 29-2, 29-62). */
    private static final long[] DOMS = {
        0x6f3b1c9a2d41L, 0x6f3b1c9a2d42L, 0x6f3b1c9a2d7dL,
        0x7a4c2dab3e51L, 0x7a4c2dab3e52L, 0x7a4c2dab3e8eL,
    };

    /** Hit rates (Hz) of the DOMs, those of the default LC-rate file. */
    private static final int[] RATES = {40, 36, 30, 40, 36, 30};

    /** Start of every sample and one second, UTC in tenths of a ns. */
    private static final long T0 = 100000000000000L;
    private static final long SEC = 10000000000L;

    private DataCheckerSamples()
    {
    }

    private static byte[][] array(List payloads)
    {
        return (byte[][]) payloads.toArray(new byte[0][]);
    }

    /**
     * Each second each DOM sends a hardware record (200; 10 to 12 of them), and at some seconds
     * config (201), config state change (202), ASCII (203) and generic (204) records; the DOMs
     * of string 29 write the type with 0xFF in the high byte.
     */
    public static byte[][] monitorPayloads()
    {
        List payloads = new ArrayList();
        for (long s = 0; s < 12; s++) {
            for (int d = 0; d < DOMS.length; d++) {
                boolean[] sends = {s <= 9 + d % 3, s % 9 == 0, s % 5 == 2, s % 3 == 0, s % 5 == 1};
                for (int type = 0; type < 5; type++) {
                    if (sends[type] && (type == 0 || s <= 9)) {
                        long utc = T0 + s * SEC + d * 1000000L + type * 100000L;
                        byte[] data = (type == 3) ? ("DOM " + d + " OK").getBytes()
                            : new byte[] {(byte) d, (byte) s, 0, 1};
                        int code = (d < 3 ? 0 : 0xff00) | (200 + type);
                        payloads.add(PayloadBytes.monitor(utc, DOMS[d], PayloadBytes.monitorRecord(
                            (short) code, (utc - T0) / 250, data)));
                    }
                }
            }
        }
        return array(payloads);
    }

    /** Ten consecutive blocks of 100 scaler windows (1.6384 ms each) per DOM. */
    public static byte[][] superNovaPayloads()
    {
        List payloads = new ArrayList();
        for (int block = 0; block < 10; block++) {
            long utc = T0 + block * 100 * 16384000L;
            for (int d = 0; d < DOMS.length; d++) {
                byte[] scalers = new byte[100];
                for (int i = 0; i < scalers.length; i++) {
                    scalers[i] = (byte) ((i * 7 + block * 3) % (3 + d % 3));
                }
                payloads.add(PayloadBytes.superNova(utc, DOMS[d], PayloadBytes.superNovaRecord(
                    3, (utc - T0) / 250 + d * 1000000L, scalers)));
            }
        }
        return array(payloads);
    }

    /**
     * Over 1 s each DOM hits at its rate (4 FADC samples, ATWD channels 0 and 1 of 8 samples);
     * the hits make ten events of 100 ms, each with a trigger request holding its first hit (of
     * DOM 21-1) and a readout per string.
     */
    public static byte[][] physicsEvents()
    {
        byte[][] events = new byte[10][];
        for (int e = 0; e < 10; e++) {
            long first = T0 + e * SEC / 10;
            long last = first + SEC / 10 - 1;
            List[] ofString = {new ArrayList(), new ArrayList()};
            for (int d = 0; d < DOMS.length; d++) {
                for (int k = 0; k < RATES[d]; k++) {
                    long utc = T0 + k * SEC / RATES[d] + d * 1000L;
                    if (utc >= first && utc <= last) {
                        short[] fadc = {(short) (100 + k % 50), 180, 140, 102};
                        short[] atwd = {300, 420, (short) (390 + d), 310, 305, 302, 301, 300};
                        byte[] rec = PayloadBytes.engHitRecord(2, k % 2, 1, (utc - T0) / 250, fadc,
                                                               new short[][] {atwd, atwd, null, null});
                        ofString[d / 3].add(PayloadBytes.engHit(utc, d < 3 ? 12021 : 12029, 2,
                                                                DOMS[d], rec));
                    }
                }
            }
            byte[] request = PayloadBytes.triggerRequest(first, 500 + e, 0, 4000, first, first,
                PayloadBytes.hit(first, 12021, 2, DOMS[0]));
            events[e] = PayloadBytes.event(first, 7000 + e, 6000, first, last, 118, request,
                PayloadBytes.readout(first, 800 + 2 * e, 12021, first, last, array(ofString[0])),
                PayloadBytes.readout(first, 801 + 2 * e, 12029, first, last, array(ofString[1])));
        }
        return events;
    }

    /** Writes the three files into the directory given as the only argument. */
    public static void main(String[] args) throws IOException
    {
        File dir = new File(args[0]);
        dir.mkdirs();
        PayloadBytes.write(new File(dir, "monitor.dat").getPath(), monitorPayloads());
        PayloadBytes.write(new File(dir, "supernova.dat").getPath(), superNovaPayloads());
        PayloadBytes.write(new File(dir, "physics-events.dat").getPath(), physicsEvents());
    }
}
