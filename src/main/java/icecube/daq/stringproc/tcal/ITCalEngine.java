package icecube.daq.stringproc.tcal;

import icecube.daq.payload.IDOMID;
import icecube.daq.payload.IUTCTime;

/**
 * Translates DOM clock values of any DOM to UTC from the time calibration records handed in for
 * that DOM.
 */
public interface ITCalEngine
{
    /**
     * Returns the UTC time for a DOM clock value (25 ns ticks) of the DOM, or null when there is
     * no translation for it.
     */
    IUTCTime translateDomClockToIUTCTime(IDOMID tDomID, long lDomClock);

    /**
     * Hands in a time calibration record of the DOM; returns whether it was taken.
     */
    boolean addRecord(IDOMID tDomID, TimeCalibRecord tTimeCalibRecord);
}
