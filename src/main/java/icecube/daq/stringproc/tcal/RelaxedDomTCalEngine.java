package icecube.daq.stringproc.tcal;

import icecube.daq.payload.IDOMID;
import icecube.daq.payload.IUTCTime;
import icecube.daq.payload.impl.UTCTime8B;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RelaxedDomTCalEngine
    extends DomTCalEngine
    implements IRelaxedDomTCalEngine
{

    private static final Log mtLog = LogFactory.getLog(RelaxedDomTCalEngine.class);

    /**
     * 6,000,000,000,000 tenths of a ns is 600 s, or 10 minutes. It is compared against a DOM
     * receive time difference times 250 (DOM clock ticks are 25 ns).
     */
    private static long mlPAST_TIMECAL_LIMIT_10TH_NS = 6000000000000l; // 10
                                                                        // mins

    public RelaxedDomTCalEngine(IDOMID tDomID,
        int iTCalStrategy,
        int iMaxNumSecondsOfTCalsToBuffer,
        boolean bUseGPS)
    {
        super(tDomID, iTCalStrategy, iMaxNumSecondsOfTCalsToBuffer, bUseGPS);
    }

    public RelaxedDomTCalEngine(IDOMID tDomID)
    {
        super(tDomID);
    }

    /**
     * The one-argument form never translates times that fall before the first buffered tcal.
     */
    public synchronized long translateDomToUTCClock(long lDomClock)
    {
        return translateDomToUTCClock(lDomClock, false);
    }

    /**
     * Translates a DOM clock value to UTC; returns -1 if no translation is
     * possible.
     */
    public synchronized long translateDomToUTCClock(long lDomClock,
        boolean bAllowTcalToThePast)
    {

        long lTranslatedUTCTime = -1;

        // short-circuit return if engine is broken
        if (this.mtTCalRecordElements.size() < 2)
        {
            return lTranslatedUTCTime;
        }

        // Try to find a tcal recorded at or after the requested time
        int iFoundTcalIndex = -1;
        // Takes the first record in list order whose DOM receive time is at or after the request.
        // Stepping back one record only gives the bracketing record if the list is in ascending
        // receive time order.
        for (int ii = 0; ii < this.mtTCalRecordElements.size(); ii++)
        {
            TimeCalibRecord tTCal = ((TCalRecordElement) this.mtTCalRecordElements
                .get(ii)).mtTCalRecord;

            if (tTCal.getDomRXTime() >= lDomClock)
            {
                iFoundTcalIndex = ii;
                break;
            }
        }

        // If found the use previous record for conversion
        // If not found then use last record for conversion (may extrapolate if
        // needed)
        // Get current TCAL record from the found index
        int iIndex = -1;

        if (iFoundTcalIndex == 0)
        {
            iIndex = 0; // Let's still attempt a conversion. If the request was
                        // for a time in the past, we'll extrapolate the calib

            if (bAllowTcalToThePast == false)
            {
                return -1;
            } else
            {
                TimeCalibRecord tTCal = ((TCalRecordElement) this.mtTCalRecordElements
                    .get(iIndex)).mtTCalRecord;

                // Example: a first record at 28,000,000,000 and a request at 2,000,000,000 gives
                // 6,500,000,000,000, which exceeds the limit, so the result is -1.
                long lDistanceInThePast = 250 * (tTCal.getDomRXTime() - lDomClock);
                if (lDistanceInThePast > RelaxedDomTCalEngine.mlPAST_TIMECAL_LIMIT_10TH_NS)
                {
                    return -1;
                }
            }
        } else if (iFoundTcalIndex > 0)
        {
            iIndex = iFoundTcalIndex - 1;
        } else
        {
            // Requested time is after all buffered tcals: use the last one
            iIndex = this.mtRapCalElements.size() - 1;
        }

        // The tcal list and the RapCal list are read at the same index, so the two lists must stay
        // parallel.
        if (iIndex >= 0)
        {
            RapCalImplBS tRapCal = ((RapCalElement) this.mtRapCalElements
                .get(iIndex)).mtRapCalImplBS;
            lTranslatedUTCTime = tRapCal.translateDomToUTCClock(lDomClock, null);
        }

        return lTranslatedUTCTime;
    }

    public synchronized long translateDomClockToUTCTime(long lDomClock)
    {
        return (translateDomToUTCClock(lDomClock, false));
    }

    /**
     * This method is not synchronized itself; it locks through the synchronized
     * translateDomToUTCClock.
     */
    public IUTCTime translateDomClockToIUTCTime(long lDomClock)
    {
        return (translateDomClockToIUTCTime(lDomClock, false));
    }

    public IUTCTime translateDomClockToIUTCTime(long lDomClock,
        boolean bAllowTcalToThePast)
    {
        UTCTime8B tTime = null;

        long lTime = translateDomToUTCClock(lDomClock, bAllowTcalToThePast);

        // A negative result means no translation, and the caller gets null rather than a UTC time.
        if (lTime >= 0)
        {
            tTime = new UTCTime8B(lTime);
        }
        return tTime;
    }

}
