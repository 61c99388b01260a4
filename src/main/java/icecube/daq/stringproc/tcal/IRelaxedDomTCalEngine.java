package icecube.daq.stringproc.tcal;

import icecube.daq.payload.IUTCTime;

/**
 * A per-DOM engine that may also translate DOM clock values before its first buffered record.
 */
public interface IRelaxedDomTCalEngine
    extends IDomTCalEngine
{
    /**
     * As translateDomClockToIUTCTime(long), but with bAllowTcalToThePast true a clock before the
     * first buffered record is translated too.
     */
    IUTCTime translateDomClockToIUTCTime(long lDomClock, boolean bAllowTcalToThePast);
}
