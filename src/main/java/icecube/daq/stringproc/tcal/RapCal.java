package icecube.daq.stringproc.tcal;

/**
 * A clock translation fitted from one pair of time calibration records. The times that
 * between, timeDistance and getTimeUsedForSort take or give are DOM clock values times 250
 * (tenths of a ns).
 */
public interface RapCal
{
    /** Whether the clock time lies between the two calibrations, bounds included. */
    boolean between(long lDomClockTime);

    /** The larger of the distances from the clock time to the two calibrations. */
    long timeDistance(long lDomClockTime);

    /** Time of the first calibration. */
    long getTimeUsedForSort();

    /** False when the fit of either record failed. */
    boolean isValid();

    /** UTC time in tenths of a ns for a DOM clock value (25 ns ticks); -1 on failure. */
    long translateDomToUTCClock(long domClock, short[] atwdData);
}
