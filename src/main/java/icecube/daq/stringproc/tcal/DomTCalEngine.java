package icecube.daq.stringproc.tcal;

import icecube.daq.payload.IDOMID;
import icecube.daq.payload.IUTCTime;
import icecube.daq.payload.impl.UTCTime8B;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Translates the DOM clock of one DOM to UTC. It buffers the DOM's time calibration records of
 * the last seconds in ascending DOM receive time and one RapCalImplBS per neighbouring pair:
 * element k of mtRapCalElements is fitted from elements k and k + 1 of mtTCalRecordElements.
 */
public class DomTCalEngine
    implements IDomTCalEngine
{

    /** Use the pair of records that brackets the clock, past the last pair the last one. */
    public static final int TCAL_STRATEGY_BETWEEN = 0;

    /** Use the pair of records with the smallest timeDistance to the clock. */
    public static final int TCAL_STRATEGY_CLOSEST = 1;

    /** The DOM clock counts at 40 MHz. */
    public static final long DOM_CLOCK_TICKS_PER_SECOND = 40000000L;

    private static final Log mtLog = LogFactory.getLog(DomTCalEngine.class);

    protected IDOMID mtDomID;

    protected int miTCalStrategy;

    /** Buffer span in DOM clock ticks. */
    protected long mlMaxTicksOfTCalsToBuffer;

    protected boolean mbUseGPS;

    /** TCalRecordElements in ascending DOM receive time. */
    protected List mtTCalRecordElements = new ArrayList();

    /** RapCalElements, one per neighbouring pair of mtTCalRecordElements. */
    protected List mtRapCalElements = new ArrayList();

    public DomTCalEngine(IDOMID tDomID,
        int iTCalStrategy,
        int iMaxNumSecondsOfTCalsToBuffer,
        boolean bUseGPS)
    {
        mtDomID = tDomID;
        miTCalStrategy = iTCalStrategy;
        mlMaxTicksOfTCalsToBuffer = iMaxNumSecondsOfTCalsToBuffer * DOM_CLOCK_TICKS_PER_SECOND;
        mbUseGPS = bUseGPS;
    }

    public DomTCalEngine(IDOMID tDomID)
    {
        this(tDomID, TCAL_STRATEGY_BETWEEN, 10, true);
    }

    /**
     * Drops the buffered records older than the buffer span behind the newest one (this record
     * included), then inserts the record in order with the RapCals of its new pairs. Returns false
     * when the record is itself older than the span or one of its RapCals is not valid; the record
     * is not taken then.
     */
    public synchronized boolean addRecord(TimeCalibRecord tTimeCalibRecord)
    {
        long lRxTime = tTimeCalibRecord.getDomRXTime();
        int iSize = mtTCalRecordElements.size();
        long lNewest = (iSize == 0)
            ? lRxTime : Math.max(lRxTime, recordAt(iSize - 1).getDomRXTime());
        if (lNewest - lRxTime > mlMaxTicksOfTCalsToBuffer)
        {
            return false;
        }
        while (!mtTCalRecordElements.isEmpty()
            && lNewest - recordAt(0).getDomRXTime() > mlMaxTicksOfTCalsToBuffer)
        {
            mtTCalRecordElements.remove(0);
            if (!mtRapCalElements.isEmpty())
            {
                mtRapCalElements.remove(0);
            }
        }

        // insert after the records with the same or an earlier receive time
        iSize = mtTCalRecordElements.size();
        int iIndex = iSize;
        while (iIndex > 0 && recordAt(iIndex - 1).getDomRXTime() > lRxTime)
        {
            iIndex--;
        }
        RapCalImplBS tBefore = (iIndex > 0)
            ? new RapCalImplBS(recordAt(iIndex - 1), tTimeCalibRecord, mbUseGPS) : null;
        RapCalImplBS tAfter = (iIndex < iSize)
            ? new RapCalImplBS(tTimeCalibRecord, recordAt(iIndex), mbUseGPS) : null;
        if ((tBefore != null && !tBefore.isValid()) || (tAfter != null && !tAfter.isValid()))
        {
            mtLog.warn("Dropped time calibration record without a valid RapCal: "
                + tTimeCalibRecord);
            return false;
        }

        mtTCalRecordElements.add(iIndex, new TCalRecordElement(tTimeCalibRecord));
        if (tBefore != null && tAfter != null)
        {
            // the new record splits the pair (iIndex - 1, iIndex)
            mtRapCalElements.set(iIndex - 1, new RapCalElement(tBefore));
            mtRapCalElements.add(iIndex, new RapCalElement(tAfter));
        } else if (tBefore != null)
        {
            mtRapCalElements.add(new RapCalElement(tBefore));
        } else if (tAfter != null)
        {
            mtRapCalElements.add(0, new RapCalElement(tAfter));
        }
        return true;
    }

    /**
     * Translates a DOM clock value to UTC (tenths of a ns); returns -1 with fewer than two records
     * or for a clock before the first record.
     */
    public synchronized long translateDomToUTCClock(long lDomClock)
    {
        if (mtTCalRecordElements.size() < 2 || lDomClock < recordAt(0).getDomRXTime())
        {
            return -1;
        }

        // RapCalImplBS keeps its calibration times as DOM clock values times 250
        long lTime = 250 * lDomClock;
        int iLast = mtRapCalElements.size() - 1;
        int iIndex = (lTime < rapCalAt(0).getTimeUsedForSort()) ? 0 : iLast;
        if (miTCalStrategy == TCAL_STRATEGY_CLOSEST)
        {
            for (int ii = 0; ii <= iLast; ii++)
            {
                if (rapCalAt(ii).timeDistance(lTime) < rapCalAt(iIndex).timeDistance(lTime))
                {
                    iIndex = ii;
                }
            }
        } else
        {
            for (int ii = 0; ii <= iLast; ii++)
            {
                if (rapCalAt(ii).between(lTime))
                {
                    iIndex = ii;
                    break;
                }
            }
        }
        return rapCalAt(iIndex).translateDomToUTCClock(lDomClock, null);
    }

    public long translateDomClockToUTCTime(long lDomClock)
    {
        return translateDomToUTCClock(lDomClock);
    }

    public IUTCTime translateDomClockToIUTCTime(long lDomClock)
    {
        long lTime = translateDomToUTCClock(lDomClock);
        return (lTime >= 0) ? new UTCTime8B(lTime) : null;
    }

    private TimeCalibRecord recordAt(int iIndex)
    {
        return ((TCalRecordElement) mtTCalRecordElements.get(iIndex)).mtTCalRecord;
    }

    private RapCalImplBS rapCalAt(int iIndex)
    {
        return ((RapCalElement) mtRapCalElements.get(iIndex)).mtRapCalImplBS;
    }
}
