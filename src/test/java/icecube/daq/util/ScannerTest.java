/*
 * Tests the main methods of HitScanner, EventScanner and HitDataScanner by building payload files
 * with PayloadBytes and comparing what each prints to System.out. HitScanner prints type-1 hits,
 * numbered as found, whether they stand alone or are nested in trigger requests and events. It
 * skips engineering hits and triggers. EventScanner prints each event, then its trigger requests
 * down through their nesting, then the engineering hit data of its readouts with the DOM's name
 * and string-position. HitDataScanner prints every engineering hit, then the running time and
 * per-DOM hit counts. A missing file prints nothing.
 */
package icecube.daq.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import icecube.daq.testutil.PayloadBytes;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.function.Consumer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ScannerTest
{
    private static final long ACONCAGUA = 0x6f3b1c9a2d41L;
    private static final long FUJI = 0x7a4c2dab3e8eL;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The given payloads are written back to back into a fresh file in the temporary folder.
     */
    private String file(byte[]... payloads) throws Exception
    {
        File file = tmp.newFile();
        PayloadBytes.write(file.getPath(), payloads);
        return file.getPath();
    }

    /** Runs a scanner's main on the arguments and gives what it printed. */
    private static String run(Consumer<String[]> main, String... args)
    {
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true));
        try {
            main.accept(args);
        } finally {
            System.setOut(out);
        }
        // CRLF is turned into LF so the expected strings, written with \n, match on any platform's
        // line separator.
        return bytes.toString().replace("\r\n", "\n");
    }

    /**
     * Every engineering hit here has source 12021. The record arguments 2, 1 and 777 show up in
     * EventScanner output as Format, Chip and Clock.
     */
    private static byte[] engHit(long utc, long domId, int mode, short[] fadc, short[][] atwd)
    {
        return PayloadBytes.engHit(utc, 12021, mode, domId,
                                   PayloadBytes.engHitRecord(2, 1, mode, 777, fadc, atwd));
    }

    /**
     * Channels left null are not printed: only Atwd0 and Atwd2 appear in the output.
     */
    private static final short[][] ATWD = {{10, -3}, null, {7}, null};

    @Test
    public void hitScannerPrintsTypeOneHitsAloneAndInRequestsAndEvents() throws Exception
    {
        // The hit at time 30 sits three levels deep (event, request, inner request) and is still
        // printed as Hit 2. The engineering hit at 15 and the trigger at 25 are skipped, and they
        // take no numbers.
        byte[] inner = PayloadBytes.triggerRequest(30, 2, 0, 4000, 30, 30,
                                                   PayloadBytes.hit(30, 12029, 5, FUJI));
        byte[] request = PayloadBytes.triggerRequest(20, 1, 0, 4000, 20, 30,
                                                     PayloadBytes.hit(20, 12021, 4, ACONCAGUA),
                                                     PayloadBytes.trigger(25, 12021, 4, FUJI),
                                                     inner);
        String path = file(PayloadBytes.hit(10, 12021, 3, ACONCAGUA),
                           engHit(15, FUJI, 1, new short[0], ATWD),
                           PayloadBytes.event(20, 1, 6000, 20, 30, 9, request));
        assertEquals("Hit 0:\n  DomId   = 6f3b1c9a2d41\n  UTCtime = 10\n  SPId    = 12021\n" +
                     "  Type    = 3\n" +
                     "Hit 1:\n  DomId   = 6f3b1c9a2d41\n  UTCtime = 20\n  SPId    = 12021\n" +
                     "  Type    = 4\n" +
                     "Hit 2:\n  DomId   = 7a4c2dab3e8e\n  UTCtime = 30\n  SPId    = 12029\n" +
                     "  Type    = 5\n", run(HitScanner::main, path));
    }

    @Test
    public void eventScannerPrintsEventTriggerRequestsAndHitData() throws Exception
    {
        byte[] inner = PayloadBytes.triggerRequest(40, 8, 1, 4001, 40, 41,
                                                   PayloadBytes.hit(40, 12021, 2, ACONCAGUA));
        // Trigger requests are numbered outer first: uid 7 is TriggerRequest 0 and the nested uid
        // 8 is 1. Payloads = 1 counts only direct children. The type-1 hit inside the inner
        // request is not printed as HitData.
        byte[] request = PayloadBytes.triggerRequest(40, 7, 3, 6000, 40, 45, inner);
        byte[] readout = PayloadBytes.readout(40, 3, 12021, 40, 45,
                                              engHit(45, ACONCAGUA, 29, new short[] {1, 2}, ATWD));
        byte[] event = PayloadBytes.event(40, 5, 6000, 40, 45, 117, request, readout);
        assertEquals("Event 0:\n  Run    = 117\n  Size   = " + event.length + "\n" +
                     "  Source = 6000\n  Times  = 40 to 45\n" +
                     "TriggerRequest 0:\n  UID      = 7\n  Type     = 3\n  Source   = 6000\n" +
                     "  Times    = 40 to 45\n  Payloads = 1\n" +
                     "TriggerRequest 1:\n  UID      = 8\n  Type     = 1\n  Source   = 4001\n" +
                     "  Times    = 40 to 41\n  Payloads = 1\n" +
                     "HitData 0:\n  DomId   = 6f3b1c9a2d41 (Aconcagua at 21-1)\n" +
                     "  UTCtime = 45\n  Length  = 28\n  Format  = 2\n  Clock   = 777\n" +
                     "  Mode    = 29(1,111)\n  Chip    = 1\n  Atwd0   = 10 -3 \n" +
                     "  Atwd2   = 7 \n  Fadc    = 1 2 \n",
                     run(EventScanner::main, file(event)));
    }

    @Test
    public void hitDataScannerNamesDomsAndCountsHitTypes() throws Exception
    {
        byte[] readout = PayloadBytes.readout(100, 3, 12021, 100, 300,
                                              engHit(100, FUJI, 6, new short[0], ATWD),
                                              engHit(300, ACONCAGUA, 1, new short[0], ATWD));
        // The hits at UTC 100 and 300 come from the readout inside the event, and the one at 1100
        // stands alone. Times are in tenths of a nanosecond, so (1100 - 100) / 10 gives the
        // expected 100.0 ns running time.
        String out = run(HitDataScanner::main,
                         file(PayloadBytes.event(100, 5, 6000, 100, 300, 117,
                                                 PayloadBytes.triggerRequest(100, 1, 0, 1, 100,
                                                                             300),
                                                 readout),
                              engHit(1100, FUJI, 2, new short[0], ATWD)));
        assertTrue(out, out.startsWith("HitData 0:\n  DomId   = 7a4c2dab3e8e (Fuji at 29-62)\n" +
                                       "  UTCtime = 100\n"));
        assertTrue(out, out.contains("HitData 1:\n  DomId   = 6f3b1c9a2d41 (Aconcagua at 21-1)\n"));
        assertTrue(out, out.contains("  Mode    = 6(2,1)\n"));
        assertTrue(out, out.contains("HitData 2:\n"));
        assertTrue(out, out.contains("Running time = 100.0 ns\nDom hit counts:\n"));
        // Fuji's two hits, with modes 6 and 2, both fall in the third count column. Aconcagua's
        // mode-1 hit falls in the second.
        assertTrue(out, out.contains("  29 62 7a4c2dab3e8e: 0\t0\t2\t0\n"));
        assertTrue(out, out.contains("  21 1 6f3b1c9a2d41: 0\t1\t0\t0\n"));
        // All fadc arrays here are empty, and no Fadc line is printed for them, unlike the
        // two-sample array in the EventScanner test.
        assertEquals(-1, out.indexOf("Fadc"));

        // a file without engineering hits
        assertEquals("Running time = 0.0 ns\nDom hit counts:\n",
                     run(HitDataScanner::main, file(PayloadBytes.hit(10, 12021, 3, ACONCAGUA))));
    }

    @Test
    public void missingFileOnlyLogs()
    {
        // main handles the missing file itself: no exception reaches the test and nothing is
        // written to System.out.
        String missing = new File(tmp.getRoot(), "missing.dat").getPath();
        assertEquals("", run(HitScanner::main, missing));
        assertEquals("", run(EventScanner::main, missing));
        assertEquals("", run(HitDataScanner::main, missing));
    }
}
