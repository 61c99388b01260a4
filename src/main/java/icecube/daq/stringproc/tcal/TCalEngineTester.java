package icecube.daq.stringproc.tcal;

import icecube.daq.payload.IDOMID;
import icecube.daq.payload.IUTCTime;

/*
 * TCalEngineTester is used only for comparing two or more versions of
 * DomTCalEngine code and debugging. Cannot be used for real production results. Use TCalEngine instead.
 */
public class TCalEngineTester
    implements ITCalEngine
{

    private ITCalEngine mtMainEngine = null;

    private ITCalEngine mtTestEngine = null;

    public TCalEngineTester(ITCalEngine tMainEngine, ITCalEngine tTestEngine)
    {
        mtMainEngine = tMainEngine;
        mtTestEngine = tTestEngine;
    }

    /**
     * The test engine runs first and its result is discarded; only the main engine's result is
     * returned. An exception from the test engine stops the call before the main engine runs.
     */
    @Override
    public IUTCTime translateDomClockToIUTCTime(IDOMID tDomID, long lDomClock)
    {
        mtTestEngine.translateDomClockToIUTCTime(tDomID, lDomClock);
        return mtMainEngine.translateDomClockToIUTCTime(tDomID, lDomClock);
    }

    /**
     * Both engines receive every record, so they see the same input. Only the main engine's
     * outcome is reported.
     */
    @Override
    public boolean addRecord(IDOMID tDomID, TimeCalibRecord tTimeCalibRecord)
    {
        mtTestEngine.addRecord(tDomID, tTimeCalibRecord);
        return mtMainEngine.addRecord(tDomID, tTimeCalibRecord);
    }

    public void reset()
    {
        throw new java.lang.UnsupportedOperationException("comming soon");
    }    
}
