/*
 * Tests DomTCalEngine on a single DOM by reading its package-visible lists. mtTCalRecordElements
 * holds the accepted calibration records and mtRapCalElements one fit per adjacent pair of them,
 * so n records give n - 1 fits. Records after 5.5 s use an offset 10000 higher. Fits on either
 * side of that step therefore give different UTC times, which shows which pair a strategy picks.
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

import icecube.daq.trigger.impl.DOMID8B;

import org.junit.Test;

public class DomTCalEngineTest
{
    private static final String ID = "00000000abcd";

    /**
     * Engine for DOM 0xabcd, fed records at the seconds given and in that order.
     */
    private static DomTCalEngine engine(int iStrategy, double... secs)
    {
        DomTCalEngine tEngine =
            new DomTCalEngine(new DOMID8B(0xabcdL), iStrategy, 10, true);
        for (double sec : secs) {
            tEngine.addRecord(record(ID, sec, sec < 5.5 ? OFFSET : OFFSET + 10000));
        }
        return tEngine;
    }

    private static long rxTime(DomTCalEngine tEngine, int k)
    {
        return ((TCalRecordElement) tEngine.mtTCalRecordElements.get(k)).mtTCalRecord
            .getDomRXTime();
    }

    private static RapCalImplBS rapCal(DomTCalEngine tEngine, int k)
    {
        return ((RapCalElement) tEngine.mtRapCalElements.get(k)).mtRapCalImplBS;
    }

    @Test
    public void bufferKeepsTheLastTenSeconds()
    {
        // The record at 0 s is more than ten seconds older than the one at 11 s and is dropped.
        // That leaves two records and one fit, the oldest record at 5 s.
        DomTCalEngine tEngine = engine(DomTCalEngine.TCAL_STRATEGY_BETWEEN, 0, 5, 11);
        assertEquals(2, tEngine.mtTCalRecordElements.size());
        assertEquals(1, tEngine.mtRapCalElements.size());
        assertEquals(record(ID, 5, OFFSET).getDomRXTime(), rxTime(tEngine, 0));
        // 3 s lies before the oldest kept record, so there is no translation.
        assertNull(tEngine.translateDomClockToIUTCTime(domClock(3, OFFSET)));
        // A record older than the kept window is refused, and the list keeps its size.
        assertFalse(tEngine.addRecord(record(ID, 0.5, OFFSET)));
        assertEquals(2, tEngine.mtTCalRecordElements.size());
    }

    @Test
    public void listsStayParallelWhateverTheOrderOfRecords()
    {
        DomTCalEngine tInOrder = engine(DomTCalEngine.TCAL_STRATEGY_BETWEEN, 0, 3, 6, 8);
        // Four records give three fits. Whatever the arrival order, records end up sorted by DOM
        // receive time, and fits match the in-order engine index by index. Translations at 0.5 to
        // 8.5 s also match.
        DomTCalEngine tShuffled = engine(DomTCalEngine.TCAL_STRATEGY_BETWEEN, 6, 3, 8, 0);
        assertEquals(3, tShuffled.mtRapCalElements.size());
        for (int k = 0; k < 3; k++) {
            assertTrue(rxTime(tShuffled, k) < rxTime(tShuffled, k + 1));
            assertEquals(rapCal(tInOrder, k).getTimeUsedForSort(),
                rapCal(tShuffled, k).getTimeUsedForSort());
        }
        for (double sec = 0.5; sec < 9; sec += 1) {
            long lClock = domClock(sec, OFFSET);
            assertEquals(tInOrder.translateDomToUTCClock(lClock),
                tShuffled.translateDomToUTCClock(lClock));
        }
    }

    @Test
    public void strategyPicksBracketingOrClosestPair()
    {
        // the offset steps by 10000 from the record at 5 s to the one at 6 s
        long lClock = domClock(4.9, OFFSET);
        // Between picks the 0–5 s pair. It brackets 4.9 s and has no offset step, so the time is
        // exact.
        assertEquals(utc(lClock, OFFSET),
            engine(DomTCalEngine.TCAL_STRATEGY_BETWEEN, 0, 5, 6).translateDomToUTCClock(lClock), 1);
        // Closest picks the 5–6 s pair, whose line rises 10000 over that second, so 0.1 s before 5
        // s it gives 1000 less.
        assertEquals(utc(lClock, OFFSET) - 1000,
            engine(DomTCalEngine.TCAL_STRATEGY_CLOSEST, 0, 5, 6).translateDomToUTCClock(lClock), 2);
        lClock = domClock(7, OFFSET);
        // 7 s lies after every record. The expected +20000 is the 5–6 s line taken 2 s past 5 s,
        // so that pair serves beyond the last record.
        assertEquals(utc(lClock, OFFSET) + 20000,
            engine(DomTCalEngine.TCAL_STRATEGY_BETWEEN, 0, 5, 6).translateDomToUTCClock(lClock), 2);
    }

    @Test
    public void recordWithoutValidRapCalIsNotTaken()
    {
        DomTCalEngine tEngine = engine(DomTCalEngine.TCAL_STRATEGY_BETWEEN, 1, 2);
        // An all-zero DOM waveform gives no valid fit, so the record at 1.5 s is not stored and
        // both lists keep their sizes.
        assertFalse(tEngine.addRecord(record(ID, 1.5, OFFSET, new int[48])));
        assertEquals(2, tEngine.mtTCalRecordElements.size());
        assertEquals(1, tEngine.mtRapCalElements.size());

        // a pair with a missing record is invalid
        assertFalse(new RapCalImplBS(null, record(ID, 1, OFFSET), false).isValid());
        assertFalse(new RapCalImplBS(record(ID, 1, OFFSET), null, false).isValid());
    }
}
