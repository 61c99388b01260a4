package icecube.daq.testutil;

import java.io.File;
import java.io.IOException;

/**
 * Writes the sample trigger stream of the trigger example, stubs/data/triggers.dat (see README):
 * type-2 trigger payloads in time order.
 */
public final class TriggerStream
{
    private TriggerStream()
    {
    }

    /** UTC time of trigger i (from 0). */
    public static long time(int i)
    {
        return 300000000000L + 12500000L * i + 1000L * (i % 7);
    }

    /** Trigger type of trigger i. */
    public static int type(int i)
    {
        return i % 4;
    }

    /** Triggers 0 to n - 1, from source 4000 on two DOMs. */
    public static byte[][] triggers(int n)
    {
        byte[][] payloads = new byte[n][];
        for (int i = 0; i < n; i++) {
            payloads[i] = PayloadBytes.trigger(time(i), 4000, type(i),
                                               (i % 2 == 0) ? 0x6f3b1c9a2d41L : 0x7a4c2dab3e51L);
        }
        return payloads;
    }

    /** Writes triggers.dat, 60 triggers, into the directory given as the only argument. */
    public static void main(String[] args) throws IOException
    {
        File dir = new File(args[0]);
        dir.mkdirs();
        PayloadBytes.write(new File(dir, "triggers.dat").getPath(), triggers(60));
    }
}
