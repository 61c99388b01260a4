package icecube.daq.datachecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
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
        DOMDatabase.main(new String[0]);
        DAQConfigRecord.getInstance(DEFAULT_CONFIG);
        DataQualityErrorHandler.clearErrors();
        DataQualityWarningHandler.clearErrors();
    }

    static String warnings()
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataQualityWarningHandler.dumpErrors(new PrintStream(out, true));
        return out.toString();
    }

    static String errors()
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataQualityErrorHandler.dumpErrors(new PrintStream(out, true));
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
            // one class for all three; active times 1, 2, 3 s; 2, 4, 6 records
            recs[i] = new BasicDataMonitorRecord(ACONCAGUA + i) { };
            recs[i].addRecord(5 * SEC, i + 1);
            recs[i].addRecord(4 * SEC);
            recs[i].addRecord((5 + i) * SEC);
        }
        BasicDataMonitorRecord r = recs[2];
        assertEquals(4 * SEC, r.getFirstTime().getUTCTimeAsLong());
        assertEquals(7 * SEC, r.getLastTime().getUTCTimeAsLong());
        assertEquals(3.0, r.getActiveTimeInSec(), 1e-12);
        assertEquals(5, r.getNumberOfRecords());
        assertEquals(5.0 / 3.0, r.getAveragedRecordRate(), 1e-12);
        assertEquals(3, r.getUTCTimes().size());

        // active times 1, 2, 3: mean 2, RMS sqrt(2/3), sigma 1
        assertEquals(2.0, recs[0].getMeanActiveTime(), 1e-12);
        assertEquals(Math.sqrt(2.0 / 3.0), recs[0].getRMSActiveTime(), 1e-12);
        assertEquals(1.0, recs[1].getSigmaActiveTime(), 1e-12);
        assertEquals(0.1 * Math.sqrt(2.0 / 3.0), r.getActiveTimeBinSize(), 1e-12);
        // records 3, 4, 5 and rates 3, 2, 5/3
        assertEquals(4.0, r.getMeanNRecords(), 1e-12);
        assertEquals(1.0, r.getSigmaNRecords(), 1e-12);
        assertEquals((3.0 + 2.0 + 5.0 / 3.0) / 3.0, r.getMeanAveragedRate(), 1e-12);

        // a lone record of another class: sigma 0, RMS 0 gives bin size 1
        BasicDataMonitorRecord lone = new BasicDataMonitorRecord(DENALI) { };
        lone.addRecord(SEC);
        assertEquals(1.0, lone.getMeanNRecords(), 0.0);
        assertEquals(0.0, lone.getSigmaNRecords(), 0.0);
        assertEquals(1.0, lone.getNRecordsBinSize(), 0.0);
    }

    @Test
    public void basicScreeningWarnsForAnOutlier()
    {
        Map map = new HashMap();
        BasicDataMonitorRecord rec = null;
        for (int i = 0; i <= 30; i++) {
            rec = new BasicDataMonitorRecord((i < 30) ? ACONCAGUA : DENALI) { };
            rec.addRecord(0);
            // 30 DOMs with 10 records in 1 s, the last with 100
            rec.addRecord(SEC, (i < 30) ? 9 : 99);
            if (i == 0) {
                map.put("6f3b1c9a2d41", rec);
            }
        }
        map.put("7a4c2dab3e51", rec);
        new BasicDataAnalyzer(map).screening();

        String w = warnings();
        assertTrue(w, w.contains("[DOMID 7a4c2dab3e51:Denali] averagedRate 100.0 is not within"));
        assertTrue(w, w.contains("[DOMID 7a4c2dab3e51:Denali] nRecords 100 is not within"));
        assertFalse(w, w.contains("Aconcagua"));
        assertFalse(w, w.contains("activeTime"));
        // the four DOMs of the default configuration that sent nothing
        assertEquals(4, DataQualityErrorHandler.getNErrors());
    }

    @Test
    public void physicsScreeningUsesTheLCRateBounds()
    {
        // LC rate 40: rate bounds 40 -+ 5 sqrt(40) = [8.38, 71.6], count bounds the same over 1 s
        BasicDataMonitorRecord rec = new BasicDataMonitorRecord(ACONCAGUA) { };
        rec.addRecord(0);
        rec.addRecord(SEC);
        Map map = new HashMap();
        map.put("6f3b1c9a2d41", rec);
        PhysicsDataAnalyzer analyzer = new PhysicsDataAnalyzer(map);
        assertEquals(40 - 5 * Math.sqrt(40), analyzer.getMinAveragedRate(rec), 1e-9);
        assertEquals(40 + 5 * Math.sqrt(40), analyzer.getMaxNRecords(rec), 1e-9);
        analyzer.screening();
        String w = warnings();
        assertTrue(w, w.contains("averagedRate 2.0 is not within screening range [8.377"));
        assertTrue(w, w.contains("nRecords 2 is not within"));
    }

    @Test
    public void configChecksReportMissingAndUnconfiguredDOMs() throws Exception
    {
        String xml = file("config.xml", "<run><a><dom mbid=\"6f3b1c9a2d41\"/></a>"
                          + "<dom mbid=\"6f3b1c9a2d42\"/></run>");
        DAQConfigRecord config = DAQConfigRecord.getInstance(xml);
        assertSame(config, DAQConfigRecord.getInstance());
        Map map = new HashMap();
        map.put("6f3b1c9a2d41", null);
        map.put("7a4c2dab3e51", null);
        config.checkMissingDOMs(map);
        config.checkUnregisterdDOMs(map);
        assertEquals(" [DOMID 6f3b1c9a2d42:Bariloche] DOM is configured but sent no data \n",
                     errors().substring(6));
        assertEquals(" [DOMID 7a4c2dab3e51:Denali] DOM sent data but is not configured \n",
                     warnings().substring(8));

        // an unreadable file configures no DOM
        config = DAQConfigRecord.getInstance(tmp.getRoot() + "/none.xml");
        config.checkMissingDOMs(map);
        config.checkUnregisterdDOMs(map);
        assertEquals(1, DataQualityErrorHandler.getNErrors());
        assertEquals(3, DataQualityWarningHandler.getNErrors());
    }

    @Test
    public void domDatabaseSkipsUnknownNicknames() throws Exception
    {
        DOMDatabase db = DOMDatabase.getInstance(file("nick.txt", "header\n"
            + "6f3b1c9a2d41 TP1Y0001 Aconcagua 21-1 none\n"
            + "7a4c2dab3e51 TP1Y0004 Denali 29-1 none\n"));
        db.fillLCRate(file("lc.dat", "21-1 1450.0 Aconcagua 40.0\n"
                           + "99-9 10.0 Nobody 1.0\n29-1 1460.0 Denali 30.0\n"));
        db.fillNoiseRate(file("noise.dat", "29 1 Denali 7a4c2dab3e51 TP1Y0004 730.0 25.0 -30.0\n"));

        DOMDatum d = db.getRecordByNickName("Denali");
        assertSame(d, db.getRecordByMBID("7a4c2dab3e51"));
        assertEquals("TP1Y0004", d.getDOMID());
        assertEquals(29, d.getStringID());
        assertEquals(1, d.getDOMNumber());
        assertEquals(1460.0, d.getDepth(), 0.0);
        assertEquals(30.0, d.getLCRate(), 0.0);
        assertEquals(730.0, d.getNoiseRate(), 0.0);
        assertEquals(-30.0, d.getTemperature(), 0.0);
        assertEquals(40.0, db.getRecordByNickName("Aconcagua").getLCRate(), 0.0);
        assertNull(db.getRecordByNickName("Nobody"));
    }

    @Test
    public void histogramGrowsAtBothEndsAndRebins()
    {
        HistData1D h = new HistData1D("GrowHist", 3, 0.0, 0.5);
        h.fill(-1.2, "a");
        assertEquals(7, h.getNbins());
        assertEquals(-1.5, h.getXmin(), 0.0);
        h.fill(2.0, "b");
        h.fill(0.2, "c");
        assertEquals(9, h.getNbins());
        assertEquals(3.0, h.getXmax(), 0.0);
        assertEquals(3, h.getEntries());

        h.changeBinSize(1.5);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        h.print(new PrintStream(out, true));
        assertEquals("GrowHist\n1\n3 -1.5 3.0\n-1.5 1.0\n0.0 1.0\n1.5 1.0\n", out.toString());
    }

    /** Logs "name:option" on each exec. */
    static class Task extends AbstractTask
    {
        private final String name;
        private final List log;

        Task(String name, List log)
        {
            this.name = name;
            this.log = log;
        }

        public void exec(String option)
        {
            log.add(name + ":" + option);
        }
    }

    @Test
    public void tasksRunInTreeOrderSkippingInactiveOnes()
    {
        List log = new ArrayList();
        Task top = new Task("top", log);
        Task a = new Task("a", log);
        Task a1 = new Task("a1", log);
        Task b = new Task("b", log);
        top.addSubTask(a);
        top.addSubTask(b);
        a.addSubTask(a1);

        // children that never ran through executeTask are walked but not run
        top.executeTask("x");
        b.setActiveFlag(false);
        b.executeTask("y");
        a.executeTask("y");
        a1.executeTask("y");
        assertEquals("[top:x, a:y, a1:y]", log.toString());

        log.clear();
        top.executeTask("p");
        top.executeSubTaskFirst(false);
        top.executeTask("q");
        top.setActiveFlag(false);
        top.executeTask("r");
        assertEquals("[a1:p, a:p, top:p, top:q, a:q, a1:q]", log.toString());
    }
}
