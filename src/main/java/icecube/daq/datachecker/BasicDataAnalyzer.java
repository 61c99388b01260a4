package icecube.daq.datachecker;

import icecube.daq.payload.IDOMID;
import icecube.daq.payload.IUTCTime;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This is basic data analyzer.
 */
public class BasicDataAnalyzer {
    /** Data monitor records per DOM */
    protected Map mt_DomRecords = null;

    /** Histogram of active time */
    protected HistData1D mh_ActiveTimes = null;

    /** Histogram of NRecords */
    protected HistData1D mh_NRecords = null;

    /** Histogram of averaged rates */
    protected HistData1D mh_AveragedRates = null;

    /** Histograms of record time intervals (DOM id as a key) */
    protected Map mt_HTimeIntervals = new HashMap();

    /** Histograms of rate vs time (DOM id as a key) */
    protected Map mt_HRates = new HashMap();

    /** Rate time window (in second) */
    protected double md_RateWindowInSec = 1.0;

    /** screening range factor */
    protected double md_screening_sigma = 5.0;

    /** minimum active time (used for screening) */
    protected double md_min_activeTime = 0.0;
    /** maximum active time (used for screening) */
    protected double md_max_activeTime = 0.0;
    /** minimum averaged rate (used for screening) */
    protected double md_min_averagedRate = 0.0;
    /** maximum averaged rate (used for screening) */
    protected double md_max_averagedRate = 0.0;
    /** minimum number of records (used for screening) */
    protected double md_min_nRecords = 0.0;
    /** maximum number of records (used for screening) */
    protected double md_max_nRecords = 0.0;

    private static final Log mt_log = LogFactory.getLog(BasicDataAnalyzer.class);

    /**
     * Constructor of the basic data analyzer.
     * @param recMap DOM data records map for all DOM.
     */
    public BasicDataAnalyzer(Map recMap) {
        // An empty recMap (no data at all) leaves every range at 0; screening then reports the
        // configured DOMs as missing.
        mt_DomRecords = recMap;

        // find the initial screening range, referencing the 1st record
        Iterator iter = mt_DomRecords.keySet().iterator();
        if (!iter.hasNext()) {
            return;
        }
        // The screening ranges for every DOM come from whichever record the map's iterator yields
        // first.
        IDataMonitorRecord rec =
                (IDataMonitorRecord) mt_DomRecords.get(iter.next());

        double mean_activeTime    = rec.getMeanActiveTime();
        double sigma_activeTime   = rec.getSigmaActiveTime();
        // Range is mean plus or minus md_screening_sigma times sigma: with 5.0, mean 100 and sigma
        // 30 give [-50, 250], clipped below to [0, 250].
        md_min_activeTime = mean_activeTime - md_screening_sigma * sigma_activeTime;
        md_max_activeTime = mean_activeTime + md_screening_sigma * sigma_activeTime;

        // min active time may be < 0 if MeanActiveTime is small but
        // SigmaActiveTime is not, which looks odd, so clip it to 0
        if (md_min_activeTime < 0.0) {
            md_min_activeTime = 0.0;
        }

        double mean_averagedRate  = rec.getMeanAveragedRate();
        double sigma_averagedRate = rec.getSigmaAveragedRate();
        md_min_averagedRate = mean_averagedRate - md_screening_sigma * sigma_averagedRate;
        md_max_averagedRate = mean_averagedRate + md_screening_sigma * sigma_averagedRate;
        if (md_min_averagedRate < 0.0) {
           md_min_averagedRate = 0.0;
        }

        double mean_nRecords      = rec.getMeanNRecords();
        double sigma_nRecords     = rec.getSigmaNRecords();
        // This lower bound is not clipped at 0; a negative minimum lets every count pass on that
        // side.
        md_min_nRecords = mean_nRecords - md_screening_sigma * sigma_nRecords;
        md_max_nRecords = mean_nRecords + md_screening_sigma * sigma_nRecords;
    }

    /**
     * Get screening sigma
     * @return sigma value for screening
     */
    public double getScreeningSigma() {
        return md_screening_sigma;
    }

    /**
     * Set screening sigma value.
     * @param d screen sigma value
     */
    public void setScreeningSigma(double d) {
        // The ranges are fixed in the constructor, so a new value here does not change bounds
        // already computed.
        md_screening_sigma = d;
    }

    /**
     * Get minimum active time of given data monitor record.
     * @param r data mnitor record
     * @return minimal active time.
     */
    public double getMinActiveTime(IDataMonitorRecord r) {
        // The record argument is unused here; screening passes each record so an override can
        // return a per-record bound.
        return md_min_activeTime;
    }

    /**
     * Get maximum active time of given data monitor record.
     * @param r data mnitor record
     * @return maximum active time.
     */
    public double getMaxActiveTime(IDataMonitorRecord r) {
        return md_max_activeTime;
    }


    /**
     * Get minimum averaged rate of given data monitor records.
     * @param r data mnitor record
     * @return minimal averaged rate.
     */
    public double getMinAveragedRate(IDataMonitorRecord r) {
        return md_min_averagedRate;
    }

    /**
     * Get maximum averaged rate of given data monitor records.
     * @param r data mnitor records
     * @return maximum averaged rate.
     */
    public double getMaxAveragedRate(IDataMonitorRecord r) {
        return md_max_averagedRate;
    }

    /**
     * Get minimum number of records of given data monitor records.
     * @param r data mnitor records
     * @return minimum number of records.
     */
    public double getMinNRecords(IDataMonitorRecord r) {
        return md_min_nRecords;
    }

    /**
     * Get maximum number of records of given data monitor records.
     * @param r data mnitor records
     * @return Maximum number of records.
     */
    public double getMaxNRecords(IDataMonitorRecord r) {
        return md_max_nRecords;
    }


    /**
     * Perform screening.
     */
    public void screening() {

        DAQConfigRecord config = DAQConfigRecord.getInstance();
        // Missing and unregistered DOMs are checked against the configuration before the per-DOM
        // ranges.
        config.checkMissingDOMs(mt_DomRecords);
        config.checkUnregisterdDOMs(mt_DomRecords);

        Iterator iter = mt_DomRecords.keySet().iterator();
        while (iter.hasNext()) {
            IDataMonitorRecord rec =
                    (IDataMonitorRecord) mt_DomRecords.get(iter.next());
            IDOMID domID       = rec.getDomID();

            double activeTime  = rec.getActiveTimeInSec();
            double averagedRate = rec.getAveragedRecordRate();
            int nRecords       = rec.getNumberOfRecords();

            double min_activeTime  = getMinActiveTime(rec);
            double max_activeTime  = getMaxActiveTime(rec);

            double min_averagedRate = getMinAveragedRate(rec);
            double max_averagedRate = getMaxAveragedRate(rec);

            double min_nRecords = getMinNRecords(rec);
            double max_nRecords = getMaxNRecords(rec);

            // Each out-of-range value creates a DataQualityWarningHandler that is dropped at once,
            // so only its constructor's effects matter. An exception is logged and skips that
            // DOM's remaining checks, but specificTestPerDom still runs.
            try {
                if (activeTime < min_activeTime || activeTime > max_activeTime) {
                    String message = "activeTime " + activeTime +
                        " is not within screening range [" + min_activeTime +
                        " : " + max_activeTime + "]";

                    new DataQualityWarningHandler(domID, message);
                }

                if (averagedRate < min_averagedRate || averagedRate > max_averagedRate) {
                    String message = "averagedRate " + averagedRate +
                        " is not within screening range [" + min_averagedRate +
                        " : " + max_averagedRate + "]";
                    new DataQualityWarningHandler(domID, message);
                }

                if (nRecords < min_nRecords || nRecords > max_nRecords) {
                    String message = "nRecords " + nRecords +
                        " is not within screening range [" + min_nRecords +
                        " : " + max_nRecords + "]";
                    new DataQualityWarningHandler(domID, message);
                }

            } catch (Exception e) {
                mt_log.error(e);
            }

            // any specific test per DOM
            specificTestPerDom (rec);
        }

        // any specific test per run
        specificTestPerRun ();
    }


    /**
     * Any specific test per DOM record that the data quality handling
     * code should do.
     * It does nothing in BasicDataAnalyzer.
     * @param rec DOM data monitor record
     */
    public void specificTestPerDom (IDataMonitorRecord rec){
    }


    /**
     * Any specific test per run that the data quality handling
     * code should do.
     * It does nothing in BasicDataAnalyzer.
     */
    public void specificTestPerRun (){
    }

    /**
     * Create the per-run record histograms.
     */
    public void createHists() {

        // Bin sizes, means and RMS values come from the first record the iterator yields; the map
        // must be non-empty.
        Iterator iter = mt_DomRecords.keySet().iterator();
        IDataMonitorRecord rec =
            (IDataMonitorRecord) mt_DomRecords.get(iter.next());

        double activeTimeBinSize   = rec.getActiveTimeBinSize();
        double averagedRateBinSize = rec.getAveragedRateBinSize();
        double nRecordsBinSize     = rec.getNRecordsBinSize();

        // find histogram properties (nbins, xmin)
        double mean_activeTime     = rec.getMeanActiveTime();
        double mean_averagedRate   = rec.getMeanAveragedRate();
        double mean_nRecords       = rec.getMeanNRecords();

        double rms_activeTime      = rec.getRMSActiveTime();
        double rms_averagedRate    = rec.getRMSAveragedRate();
        double rms_nRecords        = rec.getRMSNRecords();

        mt_log.debug("activeTime: mean, rms, BinSize = " + mean_activeTime + " " + rms_activeTime + " " + activeTimeBinSize);
        mt_log.debug("averagRate: mean, rms, BinSize = " + mean_averagedRate + " " + rms_averagedRate + " " + averagedRateBinSize);
        mt_log.debug("NRecords  : mean, rms, BinSize = " + mean_nRecords + " " + rms_nRecords + " " + nRecordsBinSize);

        // create histograms
        int nbins;
        double xmin;

        // Bins start at mean minus rms and cover about two rms; the +1 keeps one bin when rms is
        // smaller than the bin size. Example: mean 10, rms 2, bin 0.5 give xmin 8.0 and 9 bins.
        nbins = (int) (rms_activeTime*2.0/activeTimeBinSize) + 1;
        xmin  = mean_activeTime - 1.0*rms_activeTime;
        mh_ActiveTimes = new HistData1D("ActiveTimeHist", nbins, xmin, activeTimeBinSize);

        nbins = (int) (rms_averagedRate*2.0/averagedRateBinSize) + 1;
        xmin  = mean_averagedRate - 1.0*rms_averagedRate;
        mh_AveragedRates = new HistData1D("AveragedRateHist", nbins, xmin, averagedRateBinSize);

        nbins = (int) (rms_nRecords*2.0/nRecordsBinSize) + 1;
        xmin  = mean_nRecords - 1.0*rms_nRecords;
        mh_NRecords = new HistData1D("NRecordsHist", nbins, xmin, nRecordsBinSize);

    }

    /**
     * Filling histograms per run.
     * @param rec DOM data monitor record.
     */
    public void fillHistsPerRun(IDataMonitorRecord rec) {

        // The per-run histograms must exist, so createHists has to run before this.
        double activeTimeInSec = rec.getActiveTimeInSec();
        double averagedRate    = rec.getAveragedRecordRate();
        int    nRecords        = rec.getNumberOfRecords();

        // fill histograms
        mh_ActiveTimes.fill(activeTimeInSec, rec);
        mh_AveragedRates.fill(averagedRate, rec);
        mh_NRecords.fill(nRecords, rec);

    }


    /**
     * Filling histograms per DOM.
     * @param rec DOM data monitor record.
     */
    public void fillHistsPerDom(IDataMonitorRecord rec) {
        // utcTimeList must not be empty because of get(0) below; with nRecords 0 the mean interval
        // becomes infinite or NaN.
        List utcTimeList = rec.getUTCTimes();

        double activeTimeInSec = rec.getActiveTimeInSec();
        int    nRecords        = rec.getNumberOfRecords();

        // create time interval histgoram
        double hAveragedInterval = activeTimeInSec / nRecords;
        double hIntervalBinSize  = 0.10 * hAveragedInterval;
        int    hIntervalNbins    = utcTimeList.size();
        String histname = "RecordIntervalHist_DOM"+rec.getDomIDAsString();
        HistData1D hInterval = new HistData1D(histname,
                                              hIntervalNbins,
                                              hAveragedInterval,
                                              hIntervalBinSize);

        // create rate histogram

        histname   = "RateVsTime_DOM" + rec.getDomIDAsString();
        // One bin per window of md_RateWindowInSec seconds plus one for the partial window, so
        // there is always at least one bin.
        int hRateNbins = (int) (activeTimeInSec/md_RateWindowInSec + 1.0);
        // For example, 25 records with 9.5 s active give 10 bins and 2.5.
        double aveRateInWindow = (double) nRecords / hRateNbins;
        HistData1D hRate = new HistData1D(histname,
                                          hRateNbins,
                                          aveRateInWindow,
                                          md_RateWindowInSec);

        // fill histograms
        // offsetTime is first time stamp
        IUTCTime offsetTime = (IUTCTime) utcTimeList.get(0);
        IUTCTime lastTime = offsetTime;

        // Starts at 1 because each interval needs the previous timestamp, so N timestamps give N-1
        // fills; timeDiff_ns values are scaled from ns to seconds.
        for (int i=1; i<utcTimeList.size(); i++) {
            IUTCTime aTime = (IUTCTime) utcTimeList.get(i);
            double interval = aTime.timeDiff_ns(lastTime)*1.0e-9;
            double timeFromOffset = aTime.timeDiff_ns(offsetTime)*1.0e-9;
            hInterval.fill(interval, aTime);
            hRate.fill(timeFromOffset, aTime);
            lastTime = aTime;
        }
        // add histgram into list
        mt_HTimeIntervals.put(rec.getDomIDAsString(), hInterval);
        mt_HRates.put(rec.getDomIDAsString(), hRate);
    }


    /**
     * Print histograms.
     */
    public void printHists() {
        // Needs createHists first; the per-DOM histograms print in the HashMap's iteration order.
        System.err.println("*** hist of active time ***");
        mh_ActiveTimes.print(System.err);

        System.err.println("*** hist of averaged rate ***");
        mh_AveragedRates.print(System.err);

        System.err.println("*** hist of NRecords ***");
        mh_NRecords.print(System.err);

        Iterator iter = mt_HTimeIntervals.keySet().iterator();
        while (iter.hasNext()) {
            String sdomid = (String) iter.next();
            System.err.println("*** hist of record time interval of DOM: " + sdomid);
            HistData1D hist = (HistData1D) mt_HTimeIntervals.get(sdomid);
            hist.print(System.err);
        }

        Iterator iter1 = mt_HRates.keySet().iterator();
        while (iter1.hasNext()) {
            String sdomid = (String) iter1.next();
            System.err.println("*** hist of record time interval of DOM: " + sdomid);
            HistData1D hist = (HistData1D) mt_HRates.get(sdomid);
            hist.print(System.err);
        }
    }

}
