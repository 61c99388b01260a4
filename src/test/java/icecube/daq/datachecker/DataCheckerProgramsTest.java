/*
 * Runs each datachecker program's main with standard output and standard error captured, then
 * checks the printed summaries and the PASSED or FAILED verdict on stderr. The error and warning
 * handlers hold their counts in static state, so they are cleared before each test and again
 * before a second run in the same test. Some inputs are built with PayloadBytes, and others are
 * copies of the default resource files with one text replaced, written to a temporary folder.
 */
package icecube.daq.datachecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import icecube.daq.testutil.PayloadBytes;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The five datachecker programs, run as README runs them. */
public class DataCheckerProgramsTest
{
    /**
     * A relative path, so it resolves against the working directory, as do the stubs/data paths
     * below.
     */
    static final String FILES = "triggerUtil/resources/datachecker/files/";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    interface Main
    {
        void run() throws Exception;
    }

    /**
     * Without this, errors and warnings left by an earlier test would add to the counts asserted
     * here.
     */
    @Before
    public void clear()
    {
        DataQualityErrorHandler.clearErrors();
        DataQualityWarningHandler.clearErrors();
    }

    /** Runs a main; gives what it wrote to standard output, then to standard error. */
    static String[] run(Main main) throws Exception
    {
        // The real streams are saved so the finally block can restore them even when main throws;
        // otherwise later tests would print into a dead buffer.
        PrintStream out = System.out;
        PrintStream err = System.err;
        ByteArrayOutputStream outBuf = new ByteArrayOutputStream();
        ByteArrayOutputStream errBuf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(outBuf, true));
        System.setErr(new PrintStream(errBuf, true));
        try {
            main.run();
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        // Index 0 is standard output and index 1 is standard error, matching the out[0] and out[1]
        // checks below.
        return new String[] {outBuf.toString(), errBuf.toString()};
    }

    /**
     * Asserts every part occurs somewhere in text; the failure message shows the whole text so a
     * mismatch can be read off.
     */
    static void contains(String text, String... parts)
    {
        for (String part : parts) {
            assertTrue(part + " in:\n" + text, text.contains(part));
        }
    }

    @Test
    public void histTestPrintsAThousandEntries() throws Exception
    {
        // HistTest prints its histogram to standard error, so element 1 is taken.
        String err = run(() -> HistTest.main(new String[0]))[1];
        // after any log4j set-up warning
        String[] lines = err.substring(err.indexOf("TestHist\n")).split("\n");
        double sum = 0;
        for (int i = 3; i < lines.length; i++) {
            sum += Double.parseDouble(lines[i].split(" ")[1]);
        }
        assertEquals(1000.0, sum, 0.0);
    }

    @Test
    public void domDatabaseLoadsTheDefaultFiles() throws Exception
    {
        DOMDatabase.getInstance(null);    // drops a default database an earlier test loaded
        // With no arguments main loads the default files.
        contains(run(() -> DOMDatabase.main(new String[0]))[0], "nicknames are filled");
        // getInstance() with no argument then returns the default database main just filled, so
        // its rates come from the default LC and noise files.
        DOMDatum fuji = DOMDatabase.getInstance().getRecordByMBID("7a4c2dab3e8e");
        assertEquals("Fuji 29-62 30.0 640.0",
                     fuji.getNickName() + " " + fuji.getStringID() + "-" + fuji.getDOMNumber()
                     + " " + fuji.getLCRate() + " " + fuji.getNoiseRate());
    }

    @Test
    public void monitorDataMonitorPassesTheSampleFile() throws Exception
    {
        String[] out = run(() -> MonitorDataMonitor.main(new String[] {"stubs/data/monitor.dat"}));
        contains(out[1], "PASSED");
        contains(out[0], "summary of monitor records\n", "DOM ID                       : 7a4c2dab3e8e\n",
                 "number of records            : 22\n", "    HardwareMon : number of records    : 12\n",
                 "    AsciiMon : Active time in [sec] : 9.0\n");
        // Splitting on "DOM ID" gives one more piece than there are occurrences, so 7 pieces means
        // six DOM summaries.
        assertEquals(7, out[0].split("DOM ID").length);
    }

    @Test
    public void superNovaDataMonitorPassesTheSampleFile() throws Exception
    {
        String[] out = run(() -> SuperNovaDataMonitor.main(new String[] {"stubs/data/supernova.dat"}));
        contains(out[1], "PASSED");
        contains(out[0], "Active time in [sec]         : 1.6367616\n", "number of records            : 990\n",
                 "    Block length : 110\n    FormatID     : 3\n    DOMClock     : 63982400\n");
    }

    @Test
    public void physicsDataMonitorPassesTheSampleFile() throws Exception
    {
        String[] out = run(() -> PhysicsDataMonitor.main(new String[] {"stubs/data/physics-events.dat"}));
        contains(out[1], "PASSED");
        contains(out[0], "summary of physics records\n", "number of records            : 40\n",
                 "    FADC length      : 4\n    ATWD length ch 0 : 8\n    ATWD length ch 1 : 8\n"
                 + "    ATWD length ch 2 : 0\n");
    }

    @Test
    public void physicsDataMonitorSkipsAHitWithoutRecordAndFailsAnEmptyRun() throws Exception
    {
        // Channel 0 has 8 samples and the other three channels are absent.
        short[][] atwd = {new short[8], null, null, null};
        byte[] good = PayloadBytes.engHit(10, 12021, 2, DataCheckerRulesTest.ACONCAGUA,
                                          PayloadBytes.engHitRecord(2, 0, 1, 4, new short[4], atwd));
        // the last hit of the file ends before its record
        byte[] bare = PayloadBytes.engHit(20, 12021, 2, DataCheckerRulesTest.DENALI, new byte[0]);
        String input = tmp.newFile("bare.dat").getPath();
        PayloadBytes.write(input, PayloadBytes.event(10, 1, 6000, 10, 20, 117,
            PayloadBytes.triggerRequest(10, 1, 0, 4000, 10, 20),
            PayloadBytes.readout(10, 1, 12021, 10, 20, good, bare)));
        // The bare hit is skipped, so only the good hit counts.
        String[] out = run(() -> PhysicsDataMonitor.main(new String[] {input}));
        contains(out[0], "number of records            : 1\n");
        // Two pieces means one "DOM ID" line, so the DOM of the skipped hit gets no summary.
        assertEquals(2, out[0].split("DOM ID").length);

        // no data at all: every configured DOM is missing
        clear();
        String empty = tmp.newFile("empty.dat").getPath();
        contains(run(() -> PhysicsDataMonitor.main(new String[] {empty}))[1], "FAILED",
                 "Number of Errors ..... 6");
    }

    /** A copy of a default file with one text replaced. */
    private String copy(String name, String from, String to) throws Exception
    {
        // The copy keeps the default's file name, only in the temporary folder.
        File f = tmp.newFile(name);
        Files.write(f.toPath(), new String(Files.readAllBytes(Paths.get(FILES + name)))
                    .replace(from, to).getBytes());
        return f.getPath();
    }

    @Test
    public void explicitFilesReplaceTheDefaults() throws Exception
    {
        String output = tmp.newFile("out.txt").getPath();

        // Arguments are data file, output file, configuration, nicknames, LC rates and noise
        // rates. Renaming Fuji's board ID in the configuration makes Fuji unconfigured (one
        // warning) and the new ID silent (one error); renaming Aconcagua to Andes with LC rate 400
        // puts its measured rate and record count out of range (two warnings), giving 3 warnings
        // and 1 error.
        String err = run(() -> PhysicsDataMonitor.main(new String[] {
            "stubs/data/physics-events.dat", output,
            copy("DAQConfig_20060519_002537_0.xml", "7a4c2dab3e8e", "0123456789ab"),
            copy("nicknames.txt", "Aconcagua", "Andes"),
            copy("lc-rates-for-muon-run-29817.dat", "Aconcagua 40.0", "Andes 400.0"),
            FILES + "rates-darknoise-run-29958-no-deadtime-may-14.dat"}))[1];
        contains(err, "FAILED", "Number of Warnings ... 3", "Number of Errors ..... 1",
                 "WARNING: [DOMID 6f3b1c9a2d41:Andes] averagedRate 41.02",
                 "WARNING: [DOMID 6f3b1c9a2d41:Andes] nRecords 40 is not within screening range [291.",
                 "WARNING: [DOMID 7a4c2dab3e8e:Fuji] DOM sent data but is not configured",
                 "ERROR: [DOMID 0123456789ab:unknown] DOM is configured but sent no data");
        // The summary goes to the file named as the second argument.
        contains(new String(Files.readAllBytes(Paths.get(output))), "DOM ID                       : 6f3b1c9a2d41\n");
    }
}
