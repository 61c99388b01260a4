/*
 * Checks the pieces the monitors are built from: per-class statistics in BasicDataMonitorRecord,
 * rate screening in the analyzers, routing of monitor record types, supernova gap and hit-length
 * errors, the configuration and DOM database singletons, the growing histogram and the task tree.
 * Before each test the default database and configuration are loaded again and both handlers are
 * cleared, because all of them are static and another test here swaps the database or
 * configuration. Records are empty anonymous subclasses fed with counts and times, or with
 * payloads that PayloadBytes builds and MasterPayloadFactory decodes.
 */
package icecube.daq.datachecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static icecube.daq.datachecker.DataCheckerProgramsTest.contains;

import icecube.daq.payload.MasterPayloadFactory;
import icecube.daq.payload.splicer.Payload;
import icecube.daq.testutil.PayloadBytes;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The rules the data-quality monitors rest on. */
public class DataCheckerRulesTest
{
    /**
     * Board IDs whose nicknames in the default files are Aconcagua and Denali, as the expected
     * messages show.
     */
    static final long ACONCAGUA = 0x6f3b1c9a2d41L;
    static final long DENALI = 0x7a4c2dab3e51L;
    /** One second in UTC units (tenths of a ns). */
    static final long SEC = 10000000000L;

    static final String DEFAULT_CONFIG =
        "triggerUtil/resources/datachecker/files/DAQConfig_20060519_002537_0.xml";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void clear()
    {
        // Loads the default database again, since domDatabaseSkipsUnknownNicknames replaces the
        // instance.
        DOMDatabase.main(new String[0]);
        // Makes the default configuration current again after
        // configChecksReportMissingAndUnconfiguredDOMs loads its own.
        DAQConfigRecord.getInstance(DEFAULT_CONFIG);
        DataQualityErrorHandler.clearErrors();
        DataQualityWarningHandler.clearErrors();
    }

    /** The warnings, or the errors, as dumped. */
    static String dump(boolean errors)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (errors) {
            DataQualityErrorHandler.dumpErrors(new PrintStream(out, true));
        } else {
            DataQualityWarningHandler.dumpErrors(new PrintStream(out, true));
        }
        return out.toString();
    }

    private String file(String name, String text) throws Exception
    {
        File f = tmp.newFile(name);
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        return f.getPath();
    }

    @Test
    public void statisticsAreTakenOverRecordsOfTheSameClass()
    {
        BasicDataMonitorRecord[] recs = new BasicDataMonitorRecord[3];
        for (int i = 0; i < 3; i++) {
            // one class for all three: active times 1, 2, 3 s; 3, 4, 5 records
            recs[i] = new BasicDataMonitorRecord(ACONCAGUA + i) { };
            // addRecord(t, n) counts n records at time t, so for i = 2 this gives 3 records, and
            // the two calls below bring the total to 5.
            recs[i].addRecord(5 * SEC, i + 1);
            // Added after the 5 s record, yet getFirstTime gives 4 s, the earliest time and not
            // the first one added.
            recs[i].addRecord(4 * SEC);
            recs[i].addRecord((5 + i) * SEC);
        }
        BasicDataMonitorRecord r = recs[2];
        // For recs[2]: times 4, 5 and 7 s give first 4e10, last 7e10, active time 3.0 s, 5
        // records, three UTC times (one per call) and rate 5 / 3.
        assertEquals("40000000000 70000000000 3.0 5 3 " + 5.0 / 3.0, r.getFirstTime() + " "
                     + r.getLastTime() + " " + r.getActiveTimeInSec() + " " + r.getNumberOfRecords()
                     + " " + r.getUTCTimes().size() + " " + r.getAveragedRecordRate());

        // active times 1, 2, 3: mean 2, RMS sqrt(2/3), sigma 1
        assertEquals(2.0, recs[0].getMeanActiveTime(), 1e-12);
        // The sample sigma divides by n - 1: squared deviations 1 + 0 + 1 = 2, over 2 gives 1.
        // Asking recs[0] or recs[1] gives the same class-wide values as recs[2].
        assertEquals(1.0, recs[1].getSigmaActiveTime(), 1e-12);
        // The bin size is a tenth of the RMS, which divides by n: sqrt(2 / 3).
        assertEquals(0.1 * Math.sqrt(2.0 / 3.0), r.getActiveTimeBinSize(), 1e-12);
        // rates 3, 2, 5/3
        assertEquals((3.0 + 2.0 + 5.0 / 3.0) / 3.0, r.getMeanAveragedRate(), 1e-12);

        // a lone record of another class: sigma 0, RMS 0 gives bin size 1
        BasicDataMonitorRecord lone = new BasicDataMonitorRecord(DENALI) { };
        // This is a second anonymous class, so its statistics leave out the three records above.
        lone.addRecord(SEC);
        assertEquals(0.0, lone.getSigmaNRecords(), 0.0);
        assertEquals(1.0, lone.getNRecordsBinSize(), 0.0);
    }

    @Test
    public void basicScreeningWarnsForAnOutlier()
    {
        // Keyed by the lower-case hex text of the board ID.
        Map map = new HashMap();
        BasicDataMonitorRecord rec = null;
        for (int i = 0; i <= 30; i++) {
            // All 31 records share one anonymous class, so the statistics cover all 31 even though
            // only two go into the map.
            rec = new BasicDataMonitorRecord((i < 30) ? ACONCAGUA : DENALI) { };
            rec.addRecord(0);
            // 30 DOMs with 10 records in 1 s, the last with 100
            rec.addRecord(SEC, (i < 30) ? 9 : 99);
            if (i == 0) {
                map.put("6f3b1c9a2d41", rec);
            }
        }
        map.put("7a4c2dab3e51", rec);
        // Only Denali stands out from the other 30, so only Denali is warned about.
        new BasicDataAnalyzer(map).screening();

        contains(dump(false), "[DOMID 7a4c2dab3e51:Denali] averagedRate 100.0 is not within",
                 "[DOMID 7a4c2dab3e51:Denali] nRecords 100 is not within");
        // One warning for the rate and one for the record count.
        assertEquals(2, DataQualityWarningHandler.getNErrors());
        // the four DOMs of the default configuration that sent nothing
        assertEquals(4, DataQualityErrorHandler.getNErrors());
    }

    @Test
    public void physicsScreeningUsesTheLCRateBounds()
    {
        // LC rate 40: rate bounds 40 -+ 5 sqrt(40) = [8.38, 71.6], count bounds the same over 1 s
        BasicDataMonitorRecord rec = new BasicDataMonitorRecord(ACONCAGUA) { };
        // Two records 1 s apart give rate 2.0 and count 2, both below the lower bound of 8.38.
        rec.addRecord(0);
        rec.addRecord(SEC);
        Map map = new HashMap();
        map.put("6f3b1c9a2d41", rec);
        // Unlike the basic screening, the bounds come from Aconcagua's LC rate in the default
        // database.
        new PhysicsDataAnalyzer(map).screening();
        contains(dump(false), "averagedRate 2.0 is not within screening range [8.377", "nRecords 2 is not within");
    }

    static Payload payload(byte[] bytes) throws Exception
    {
        return new MasterPayloadFactory().createPayload(0, ByteBuffer.wrap(bytes));
    }

    @Test
    public void monitorRecordsAreRoutedByType() throws Exception
    {
        MonitorDataMonitorRecord rec = new MonitorDataMonitorRecord(ACONCAGUA) { };
        // 202 and the second 204 with 0xFF in the high byte; 205 is no type
        short[] types = {200, 201, (short) 0xffca, 203, 204, (short) 0xffcc, 205};
        for (int i = 0; i < types.length; i++) {
            // Record i is stamped at i seconds, so the types from 200 to 203 have first times 0,
            // 1, 2 and 3 s.
            rec.addRecord(payload(PayloadBytes.monitor(i * SEC, ACONCAGUA,
                PayloadBytes.monitorRecord(types[i], i, new byte[2]))));
        }
        StringWriter out = new StringWriter();
        rec.printMonitorRecord(out);
        String s = out.toString();
        // GenericMon holds the 204 at 4 s and the 0xffcc at 5 s, giving 1.0 s and 2 records; the
        // type 205 record still counts in the total of 7.
        contains(s, "DOM ID                       : 6f3b1c9a2d41\n", "\nnumber of records            : 7\n", "    HardwareMon : First record UTC time: 0\n",
                 "    ConfigMon : First record UTC time: 10000000000\n",
                 "    ConfigStateChangeMon : First record UTC time: 20000000000\n",
                 "    AsciiMon : First record UTC time: 30000000000\n",
                 "    GenericMon : Active time in [sec] : 1.0\n    GenericMon : number of records    : 2\n");
    }

    @Test
    public void superNovaGapAndHitLengthChangeGiveErrors() throws Exception
    {
        SuperNovaDataMonitorRecord sn = new SuperNovaDataMonitorRecord(ACONCAGUA) { };
        long w = SuperNovaDataMonitorRecord.SN_WINDOW_LONG;
        // three windows a block: the second follows on, the third one window late
        for (long start : new long[] {0, 3 * w, 7 * w}) {
            sn.addRecord(payload(PayloadBytes.superNova(start, ACONCAGUA,
                PayloadBytes.superNovaRecord(3, start / 250, new byte[] {1, 2, 0}))));
        }
        // Each block of three windows counts as three records: 3 blocks × 3 = 9.
        assertEquals(9, sn.getNumberOfRecords());
        // The active time sums the windows, 9w, and leaves out the one-window gap before the third
        // block.
        assertEquals(9 * w / 1e10, sn.getActiveTimeInSec(), 1e-12);
        // Only the gap between the end of the second block at 6w and the start of the third at 7w
        // is an error; the second block follows on from the first.
        assertEquals(1, DataQualityErrorHandler.getNErrors());
        // The gap is one window, printed in milliseconds.
        contains(dump(true), "Aconcagua] Leeping SuparNova record! T0 - endTimeOfLastRecord [ms] = 1.638");

        // Clears the supernova error so the dump below holds only the hit-length errors.
        DataQualityErrorHandler.clearErrors();
        PhysicsDataMonitorRecord phys = new PhysicsDataMonitorRecord(DENALI) { };
        short[] s8 = new short[8];
        // Lengths per hit are FADC 4, 4, 3; ch0 8, 8, 6; ch1 8, none, 8; ch2 none, none, 2. Only
        // the third hit differs, giving the three errors below; ch1 matches the 8 of the first
        // hit.
        short[][][] atwds = {
            {s8, s8, null, null}, {s8, null, null, null}, {new short[6], s8, new short[2], null},
        };
        for (int i = 0; i < 3; i++) {
            byte[] rec = PayloadBytes.engHitRecord(2, 0, 1, i, new short[i < 2 ? 4 : 3], atwds[i]);
            phys.addRecord(payload(PayloadBytes.engHit(i * SEC, 12029, 2, DENALI, rec)));
        }
        // Hits with inconsistent lengths are still counted.
        assertEquals(3, phys.getNumberOfRecords());
        // the null channel of the second hit is not compared
        assertEquals("ERROR: [DOMID 7a4c2dab3e51:Denali] FADC length inconsistent! "
                     + "last_len, current_len : 4 3 \n"
                     + "ERROR: [DOMID 7a4c2dab3e51:Denali] ATWD ch0 length inconsistent! "
                     + "last_len, current_len : 8 6 \n"
                     + "ERROR: [DOMID 7a4c2dab3e51:Denali] ATWD ch2 length inconsistent! "
                     + "last_len, current_len : 0 2 \n", dump(true));
    }

    @Test
    public void configChecksReportMissingAndUnconfiguredDOMs() throws Exception
    {
        // One DOM is nested below the top element and one is not, and both are taken as
        // configured: only the second is reported missing.
        String xml = file("config.xml", "<run><a><dom mbid=\"6f3b1c9a2d41\"/></a>"
                          + "<dom mbid=\"6f3b1c9a2d42\"/></run>");
        DAQConfigRecord config = DAQConfigRecord.getInstance(xml);
        // getInstance() with no argument returns the configuration loaded last.
        assertSame(config, DAQConfigRecord.getInstance());
        Map map = new HashMap();
        // Only the keys are used; the values can be null.
        map.put("6f3b1c9a2d41", null);
        map.put("7a4c2dab3e51", null);
        config.checkMissingDOMs(map);
        config.checkUnregisterdDOMs(map);
        // substring(6) drops the leading "ERROR:" and substring(8) below drops "WARNING:"; the
        // nickname comes from the default database.
        assertEquals(" [DOMID 6f3b1c9a2d42:Bariloche] DOM is configured but sent no data \n",
                     dump(true).substring(6));
        assertEquals(" [DOMID 7a4c2dab3e51:Denali] DOM sent data but is not configured \n",
                     dump(false).substring(8));

        // an unreadable file configures no DOM
        config = DAQConfigRecord.getInstance(tmp.getRoot() + "/none.xml");
        // With no DOM configured, no DOM is missing, so the errors stay at 1, and both DOMs in the
        // map are now unconfigured, giving 1 + 2 = 3 warnings.
        config.checkMissingDOMs(map);
        config.checkUnregisterdDOMs(map);
        assertEquals(1, DataQualityErrorHandler.getNErrors());
        assertEquals(3, DataQualityWarningHandler.getNErrors());
    }

    @Test
    public void domDatabaseSkipsUnknownNicknames() throws Exception
    {
        // The first line is a header; each line after it gives board ID, DOM ID, nickname and
        // string-DOM position.
        DOMDatabase db = DOMDatabase.getInstance(file("nick.txt", "header\n"
            + "6f3b1c9a2d41 TP1Y0001 Aconcagua 21-1 none\n"
            + "7a4c2dab3e51 TP1Y0004 Denali 29-1 none\n"));
        // Each line gives string-DOM position, depth, nickname and LC rate; the Nobody line
        // matches no DOM and is skipped.
        db.fillLCRate(file("lc.dat", "21-1 1450.0 Aconcagua 40.0\n"
                           + "99-9 10.0 Nobody 1.0\n29-1 1460.0 Denali 30.0\n"));
        // The Denali line gives noise rate 730.0 and temperature -30.0; the Nobody line is
        // skipped.
        db.fillNoiseRate(file("noise.dat", "99 9 Nobody 0123456789ab TP1Y0009 1.0 1.0 1.0\n"
                              + "29 1 Denali 7a4c2dab3e51 TP1Y0004 730.0 25.0 -30.0\n"));
        // the same file name, as another string, keeps the filled instance
        assertSame(db, DOMDatabase.getInstance(new String(tmp.getRoot() + "/nick.txt")));

        DOMDatum d = db.getRecordByMBID("7a4c2dab3e51");
        // The depth 1460.0 comes from the LC file and the temperature from the noise file.
        assertEquals("TP1Y0004 29-1 1460.0 30.0 730.0 -30.0", d.getDOMID() + " " + d.getStringID()
                     + "-" + d.getDOMNumber() + " " + d.getDepth() + " " + d.getLCRate() + " "
                     + d.getNoiseRate() + " " + d.getTemperature());
        assertEquals(40.0, db.getRecordByNickName("Aconcagua").getLCRate(), 0.0);
        assertNull(db.getRecordByNickName("Nobody"));
    }

    @Test
    public void histogramGrowsAtBothEndsAndRebins()
    {
        HistData1D h = new HistData1D("GrowHist", 3, 0.0, 0.5);
        h.fill(-1.2, "a");
        // The range grows downward until -1.2 is covered.
        assertEquals("7 -1.5", h.getNbins() + " " + h.getXmin());
        h.fill(2.0, "b");
        h.fill(0.2, "c");
        // Nine bins from -1.5 to 3.0 keep the width at 0.5; each of the three fills is one entry.
        assertEquals("9 3.0 3", h.getNbins() + " " + h.getXmax() + " " + h.getEntries());

        // Width 1.5 over [-1.5, 3.0] gives 3 bins, and -1.2, 0.2 and 2.0 land one per bin, as
        // printed below.
        h.changeBinSize(1.5);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        h.print(new PrintStream(out, true));
        assertEquals("GrowHist\n1\n3 -1.5 3.0\n-1.5 1.0\n0.0 1.0\n1.5 1.0\n", out.toString());

        // a width beyond the range keeps one bin holding every record
        h.changeBinSize(10);
        // One bin of width 10 from -1.5 ends at 8.5.
        assertEquals("1 8.5 3", h.getNbins() + " " + h.getXmax() + " " + h.getEntries());
    }

    /** A task logging "name:option" on each exec. */
    static AbstractTask task(final String name, final List log)
    {
        return new AbstractTask() {
            public void exec(String option)
            {
                log.add(name + ":" + option);
            }
        };
    }

    @Test
    public void tasksRunInTreeOrderSkippingInactiveOnes()
    {
        List log = new ArrayList();
        AbstractTask top = task("top", log);
        AbstractTask a = task("a", log);
        AbstractTask a1 = task("a1", log);
        AbstractTask b = task("b", log);
        top.addSubTask(a);
        top.addSubTask(b);
        a.addSubTask(a1);

        // sub-tasks run with their parent, children first
        top.executeTask("x");
        // Deactivated after it ran under top, so its own exec with "y" logs nothing.
        b.setActiveFlag(false);
        b.executeTask("y");
        assertEquals("[a1:x, a:x, b:x, top:x]", log.toString());

        log.clear();
        // b is still inactive, so p reaches only top, a and a1.
        top.executeTask("p");
        // With false, a parent runs before its children: top, then a, then a1.
        top.executeSubTaskFirst(false);
        top.executeTask("q");
        // An inactive parent runs neither itself nor its children, so nothing with r is logged.
        top.setActiveFlag(false);
        top.executeTask("r");
        assertEquals("[a1:p, a:p, top:p, top:q, a:q, a1:q]", log.toString());
    }
}
