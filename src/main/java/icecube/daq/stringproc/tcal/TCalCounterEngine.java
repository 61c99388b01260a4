/*
 * Ignores DOM IDs, clock values and tcal records, and hands out UTC times from a counter that
 * rises by a fixed step on every translation call. This gives predictable time jumps for testing.
 */
package icecube.daq.stringproc.tcal;

import icecube.daq.payload.IDOMID;
import icecube.daq.payload.IUTCTime;
import icecube.daq.payload.impl.UTCTime8B;

/*
 * TCalCounterEngine is used to add a predictable timejump for debugging or testing
 */
public class TCalCounterEngine
    implements ITCalEngine
{

    private final static long DEFAULT_START_TIME = 1;

    /**
     * The step is in tenths of a ns, so 500000 is 50 microseconds.
     */
    private final static int DEFAULT_TIME_INC_10th_NS = 500000; // 50
                                                                // microseconds

    private long mlMonotonicCounter = DEFAULT_START_TIME;

    private int miTimeIncrement10ths_ns = DEFAULT_TIME_INC_10th_NS;

    public TCalCounterEngine(long lInitialTime, int iTimeIncrement10ths_ns)
    {
        mlMonotonicCounter = lInitialTime;
        miTimeIncrement10ths_ns = iTimeIncrement10ths_ns;
    }

    /**
     * Keeps the defaults: start 1, step 500000.
     */
    public TCalCounterEngine()
    {
        super();
    }

    @Override
    public IUTCTime translateDomClockToIUTCTime(IDOMID tDomID, long lDomClock)
    {
        // The counter is incremented before use, so with the defaults the first result is 1 +
        // 500000 = 500001 and the second is 1000001.
        mlMonotonicCounter += miTimeIncrement10ths_ns;
        return new UTCTime8B(mlMonotonicCounter);
    }

    @Override
    public boolean addRecord(IDOMID tDomID, TimeCalibRecord tTimeCalibRecord)
    {
        // Records are discarded, yet success is still reported.
        return true;
    }

    public void reset()
    {
        throw new java.lang.UnsupportedOperationException("comming soon");
    }
}
