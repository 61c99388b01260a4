package icecube.daq.datachecker;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Bounds are the DOM's LC rate plus or minus md_screening_sigma times its square root, which
 * assumes Poisson counts.
 */
public class PhysicsDataAnalyzer extends BasicDataAnalyzer
{
    private static final Log mt_log = LogFactory.getLog(PhysicsDataAnalyzer.class);

    public PhysicsDataAnalyzer(Map recMap)
    {
        super(recMap);
    }

    ///////////////////////////////////////////////////////////
    /**
     * Computes the acceptable Averated Rate based upon the
     * LC rate of the record's DOM. Presently, it takes the rate
     * and uses md_screening_sigma to figure the minimum.
     */
    public double getMinAveragedRate(IDataMonitorRecord rec)
    {
        //get the records
        DOMDatabase database = DOMDatabase.getInstance();

        // Without a database, the field is returned as it stands. Because every call overwrites
        // it, it may hold a bound computed earlier for another DOM.
        if (database == null)
        {
            return md_min_averagedRate;
        }

        String domID = rec.getDomIDAsString();
        double hitrate = database.getRecordByMBID(domID).getLCRate();
        double sigma_hitrate = Math.sqrt(hitrate);

        // For example, a rate of 100 with sigma 3 gives 100 - 3*10 = 70.
        md_min_averagedRate = hitrate -
            md_screening_sigma * sigma_hitrate;

        if (md_min_averagedRate < 0) //rate cannot be negative
        {
            md_min_averagedRate = 0;
        }
        return md_min_averagedRate;
    }

    ///////////////////////////////////////////////////////////
    /**
     * Computes the acceptable max of Averated Rate based upon the
     * LC rate of the record's DOM. Presently, it takes the rate
     * and uses md_screening_sigma to figure the maximum.
     */
    public double getMaxAveragedRate(IDataMonitorRecord rec)
    { //get the records
        DOMDatabase database = DOMDatabase.getInstance();

        if (database == null)
        {
            return md_max_averagedRate;
        }

        String domID = rec.getDomIDAsString();
        double hitrate = database.getRecordByMBID(domID).getLCRate();
        double sigma_hitrate = Math.sqrt(hitrate);

        // For example, a rate of 100 with sigma 3 gives 100 + 3*10 = 130.
        md_max_averagedRate = hitrate +
            md_screening_sigma * sigma_hitrate;

        if (md_max_averagedRate < 0) //rate cannot be negative
        {
            md_max_averagedRate = 0;
        }
        return md_max_averagedRate;
    }

    ///////////////////////////////////////////////////////////
    /**
     * Computes the acceptable min of N records based upon the
     * Rate and the time of the supplied record.
     */
    public double getMinNRecords(IDataMonitorRecord rec)
    {
        DOMDatabase database = DOMDatabase.getInstance();

        if (database == null)
        {
            return md_min_nRecords;
        }

        String domID = rec.getDomIDAsString();
        double hitrate = database.getRecordByMBID(domID).getLCRate();
        double activeTime = rec.getActiveTimeInSec();
        // For example, a rate of 100 over 60 s gives 6000 expected hits with sqrt about 77.5. With
        // sigma 3 the minimum is about 5767.6.
        double nhits = hitrate * activeTime;

        //Poisson assumption
        double sigma_nhits = Math.sqrt(nhits);

        md_min_nRecords = nhits - md_screening_sigma * sigma_nhits;

        if (md_min_nRecords < 0) //count cannot be negative
        {
            md_min_nRecords = 0;
        }
        return md_min_nRecords;
    }

    ///////////////////////////////////////////////////////////
    /**
     * Computes the acceptable max of N records based upon the
     * Rate and the time of the supplied record.
     */
    public double getMaxNRecords(IDataMonitorRecord rec)
    {
        DOMDatabase database = DOMDatabase.getInstance();

        if (database == null)
        {
            return md_max_nRecords;
        }

        String domID = rec.getDomIDAsString();
        double hitrate = database.getRecordByMBID(domID).getLCRate();
        double activeTime = rec.getActiveTimeInSec();
        double nhits = hitrate * activeTime;

        //Poisson assumption
        double sigma_nhits = Math.sqrt(nhits);

        // With the same 6000 expected hits and sigma 3, the maximum is about 6232.4.
        md_max_nRecords = nhits + md_screening_sigma * sigma_nhits;

        if (md_max_nRecords < 0) //count cannot be negative
        {
            md_max_nRecords = 0;
        }
        return md_max_nRecords;
    }
}
