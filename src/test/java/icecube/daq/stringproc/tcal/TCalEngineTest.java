/*
 * Tests the ITCalEngine implementations through DOM-clock-to-UTC translation: TCalEngine,
 * RelaxedTCalEngine, TCalCounterEngine and TCalEngineTester, plus a single RapCalImplBS fit.
 * Records come from TCalRecords, where a clock value c stands for UTC 250 * c + OFFSET +
 * GPS_OFFSET. The expected values are computed with this formula.
 */
package icecube.daq.stringproc.tcal;

import static icecube.daq.stringproc.tcal.TCalRecords.OFFSET;
import static icecube.daq.stringproc.tcal.TCalRecords.domClock;
import static icecube.daq.stringproc.tcal.TCalRecords.record;
import static icecube.daq.stringproc.tcal.TCalRecords.utc;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import icecube.daq.payload.IDOMID;
import icecube.daq.trigger.impl.DOMID8B;

import org.junit.Test;

public class TCalEngineTest
{
    private static final IDOMID DOM = new DOMID8B(0x123456789abcL);

    /**
     * Feeds records at the given seconds; each must be accepted.
     */
    private static void feed(ITCalEngine tEngine, double... secs)
    {
        for (double sec : secs) {
            assertTrue(tEngine.addRecord(DOM, record(DOM.getDomIDAsString(), sec, OFFSET)));
        }
    }

    @Test
    public void tcalEngineTranslatesBetweenRecordsOnly()
    {
        TCalEngine tEngine = new TCalEngine();
        feed(tEngine, 1, 3);
        long lClock = domClock(2.2, OFFSET);
        assertEquals(utc(lClock, OFFSET),
            tEngine.translateDomClockToIUTCTime(DOM, lClock).getUTCTimeAsLong(), 1);
        // 0.5 s lies before the first record, and DOM 7 has no records, so both give null.
        assertNull(tEngine.translateDomClockToIUTCTime(DOM, domClock(0.5, OFFSET)));
        assertNull(tEngine.translateDomClockToIUTCTime(new DOMID8B(7), lClock));
    }

    @Test
    public void relaxedEngineTranslatesBeforeFirstRecordWithinLimit()
    {
        RelaxedTCalEngine tEngine = new RelaxedTCalEngine();
        feed(tEngine, 700, 702);
        long lClock = domClock(500, OFFSET);
        // With true, a clock 200 s before the first record is still translated. false and the
        // two-argument form give null, and a clock 650 s before gives null even with true.
        assertEquals(utc(lClock, OFFSET),
            tEngine.translateDomClockToIUTCTime(DOM, lClock, true).getUTCTimeAsLong(), 1);
        assertNull(tEngine.translateDomClockToIUTCTime(DOM, lClock, false));
        assertNull(tEngine.translateDomClockToIUTCTime(DOM, lClock));
        assertNull(tEngine.translateDomClockToIUTCTime(DOM, domClock(50, OFFSET), true));
    }

    @Test
    public void counterEngineRisesByItsStep()
    {
        // Each call returns the previous value plus the step, starting from 100; the clock
        // argument (5, then 1) does not change the result.
        TCalCounterEngine tEngine = new TCalCounterEngine(100, 7);
        assertEquals(107, tEngine.translateDomClockToIUTCTime(DOM, 5).getUTCTimeAsLong());
        assertEquals(114, tEngine.translateDomClockToIUTCTime(DOM, 1).getUTCTimeAsLong());
    }

    @Test
    public void testerFeedsBothAndAnswersWithMain()
    {
        TCalEngine tMain = new TCalEngine();
        TCalEngine tTest = new TCalEngine();
        // Records fed through the tester reach both engines, so the two translate alike.
        feed(new TCalEngineTester(tMain, tTest), 1, 3);
        long lClock = domClock(2, OFFSET);
        assertEquals(tMain.translateDomClockToIUTCTime(DOM, lClock),
            tTest.translateDomClockToIUTCTime(DOM, lClock));
        TCalEngineTester tTester = new TCalEngineTester(tMain, new TCalCounterEngine());
        // With a counter engine as the second engine, the tester still answers with the main
        // engine's value.
        assertEquals(tMain.translateDomClockToIUTCTime(DOM, lClock),
            tTester.translateDomClockToIUTCTime(DOM, lClock));
    }

    @Test
    public void rapCalFitsOnePairAndFailsOnAFlatWaveform()
    {
        String sId = DOM.getDomIDAsString();
        RapCalImplBS tRapCal =
            new RapCalImplBS(record(sId, 1, OFFSET), record(sId, 2, OFFSET), true);
        long lClock = domClock(1.5, OFFSET);
        assertTrue(tRapCal.isValid());
        // between takes 250 times the DOM clock, here that of 1.5 s, inside the 1–2 s pair.
        assertTrue(tRapCal.between(250 * lClock));
        assertEquals(utc(lClock, OFFSET), tRapCal.translateDomToUTCClock(lClock, null), 1);
        // A flat DOM waveform makes the pair invalid.
        assertFalse(new RapCalImplBS(record(sId, 1, OFFSET),
            record(sId, 2, OFFSET, new int[48]), true).isValid());
    }
}
