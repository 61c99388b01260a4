package icecube.daq.stringproc.tcal;

import icecube.daq.payload.IUTCTime;

/**
 * Translates the DOM clock values of one DOM to UTC from that DOM's time calibration records.
 */
public interface IDomTCalEngine
{
    /**
     * Returns the UTC time for a DOM clock value (25 ns ticks), or null when there is no
     * translation for it.
     */
    IUTCTime translateDomClockToIUTCTime(long lDomClock);

    /**
     * Hands in a time calibration record; returns whether it was taken.
     */
    boolean addRecord(TimeCalibRecord tTimeCalibRecord);
}
