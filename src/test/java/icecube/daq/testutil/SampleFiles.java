package icecube.daq.testutil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the sample payload files under stubs/data (see README): events.dat, three events on
 * DOMs of the default geometry.
 */
public final class SampleFiles
{
    /** Run number of the sample events. */
    public static final int RUN = 117;

    /** DOM ids (string-position) of the default geometry. */
    private static final long[] DOMS = {
        0x6f3b1c9a2d41L, 0x6f3b1c9a2d42L, 0x6f3b1c9a2d7dL, // 21-1, 21-2, 21-61
        0x7a4c2dab3e51L, 0x7a4c2dab3e52L, 0x7a4c2dab3e8eL, // 29-1, 29-2, 29-62
    };

    /** String of each DOM above. */
    private static final int[] STRINGS = {21, 21, 21, 29, 29, 29};

    /** Trigger modes of the engineering hits, by DOM: hit types 0 to 3 and status bits. */
    private static final int[] MODES = {1, 2, 29, 3, 0, 6};

    private SampleFiles()
    {
    }

    /**
     * Event number i (from 0) on the DOMs at the given indexes of DOMS: a trigger request
     * (uid 500 + i) holding a type-1 hit per DOM (for event 2 through a nested request), and a
     * readout per string holding a type-10 hit per DOM of the string.
     */
    public static byte[] event(int i, int[] doms)
    {
        long t0 = 200000000000L + i * 50000000L;
        byte[][] hits = new byte[doms.length][];
        List<byte[]> ofString21 = new ArrayList<byte[]>();
        List<byte[]> ofString29 = new ArrayList<byte[]>();
        for (int k = 0; k < doms.length; k++) {
            int d = doms[k];
            long t = t0 + 2500L * k;
            hits[k] = PayloadBytes.hit(t, 12000 + STRINGS[d], MODES[d], DOMS[d]);
            short[] fadc = {(short) (100 + d), (short) (180 + k), (short) (140 + i), 102};
            short[][] atwd = {
                {(short) (300 + d), 420, (short) (390 + k), 310},
                {(short) (200 + i), 230, 220, 201},
                (k % 2 == 1) ? new short[] {5, 7} : null,
                null,
            };
            byte[] record = PayloadBytes.engHitRecord(2, k % 2, MODES[d],
                                                      1000000L * (i + 1) + 40 * k, fadc, atwd);
            (STRINGS[d] == 21 ? ofString21 : ofString29)
                .add(PayloadBytes.engHit(t, 12000 + STRINGS[d], MODES[d], DOMS[d], record));
        }
        long tLast = t0 + 2500L * (doms.length - 1);
        byte[] request;
        if (i == 2) {
            byte[] inner = PayloadBytes.triggerRequest(t0, 900 + i, 0, 4000, t0, tLast, hits);
            request = PayloadBytes.triggerRequest(t0, 500 + i, 3, 6000, t0, tLast, inner);
        } else {
            request = PayloadBytes.triggerRequest(t0, 500 + i, 0, 4000, t0, tLast, hits);
        }
        List<byte[]> readouts = new ArrayList<byte[]>();
        if (!ofString21.isEmpty()) {
            readouts.add(PayloadBytes.readout(t0, 800 + 2 * i, 12021, t0, tLast,
                                              ofString21.toArray(new byte[0][])));
        }
        if (!ofString29.isEmpty()) {
            readouts.add(PayloadBytes.readout(t0, 801 + 2 * i, 12029, t0, tLast,
                                              ofString29.toArray(new byte[0][])));
        }
        return PayloadBytes.event(t0, 7000 + i, 6000, t0, tLast, RUN, request,
                                  readouts.toArray(new byte[0][]));
    }

    /** Writes events.dat into the directory given as the only argument. */
    public static void main(String[] args) throws IOException
    {
        File dir = new File(args[0]);
        dir.mkdirs();
        PayloadBytes.write(new File(dir, "events.dat").getPath(),
                           event(0, new int[] {0, 1, 3}),
                           event(1, new int[] {3, 4, 5}),
                           event(2, new int[] {0, 2, 4, 5}));
    }
}
