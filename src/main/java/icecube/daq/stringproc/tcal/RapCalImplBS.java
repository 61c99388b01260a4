/*
 * Converts DOM clock readings to a UTC-based time using a pair of time-calibration records. The
 * constructor runs the waveform fit tcalfit on each record in turn and stores the chosen DOM time,
 * clock offset and round trip in two-slot arrays. When GPS records are enabled, setGPS also
 * derives a GPS offset for each slot, using a per-DOM buffer shared by all instances.
 * translateDomToUTCClock then interpolates the offset linearly between the two calibration points
 * and adds the GPS offset. The pulse helpers pass results through instance fields, so each result
 * must be copied out before the next helper call overwrites it.
 */
package icecube.daq.stringproc.tcal;

import java.util.Calendar;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class RapCalImplBS
            implements RapCal
{

    /**
     * Cleared by any exception during construction and never set back, so one failed step marks
     * the whole object invalid without saying which step failed.
     */
    boolean mbValid = true;

    /**
     * Selectors for tcalfit: each picks which pulse-position estimate (centroid, weighted
     * crossover, half-height edge, or fitted baseline intercept) feeds domT0, delta and rtrip.
     */
    public static final int TCAL_ALG_CENTROID =              1;
    public static final int TCAL_ALG_CROSSOVER =             2;
    public static final int TCAL_ALG_THRESHOLD_HALF_HEIGHT = 3;
    public static final int TCAL_ALG_INTERCEPT_BASELINE =    4;
    public static final int TCAL_ALG_DEFAULT              = TCAL_ALG_CROSSOVER;
    public static final int TCAL_ALG_TESTDAQ              = TCAL_ALG_CROSSOVER;


    private static Logger mtLogger = Logger.getLogger(RapCalImplBS.class.getName());

    /**
     * Static map from DOM id to long[3]: [0] is the accepted GPS offset (0 means none yet), [1] is
     * the offset from the latest record that passed the timestamp check, and [2] is the GPS
     * seconds of the last record processed (-1 at first). It is shared by every instance, so
     * records for the same DOM seen by any instance affect each other.
     */
    static HashMap GPSbuf = new HashMap();
    /**
     * 2^48 - 1; a record's offset is only taken into the buffer when |DOR TX - DOR GPS sync| is
     * below this.
     */
    static final long GPSERR = 0x0000ffffffffffffL;

    /**
     * Set once, by the first setGPS call in the JVM, to epoch seconds at Jan 1 00:00:00 of that
     * year in the default time zone. All later offsets are measured from that point.
     */
    static boolean setCal = false;
    static long startYearSec = 0;
    static int startYear = 2004;

    // Time calibration output variables
    private long domT0;
    private long delta;
    private long rtrip;

    /**
     * Written by fit and read by lead_edge_3; method parameters and locals named intercept or
     * slope elsewhere shadow these fields.
     */
    private double slope, intercept; // Fit parameters

    // Pulse shape parameters
    private int NSAMPLES=48;  // expected no. of data samples
    /**
     * Scratch outputs of pulseshape, limits, lead_edge_2 and cross_centr; each call overwrites
     * them.
     */
    private int peak_sample;
    private double pk_height, width, area, rms_area;
    private int lower, upper;
    private double leadedge;
    private double cross1, cross2, crossw;
    private double centr, av, rms;
    private int l1, l2;

    /**
     * Slot (0 for the first record, 1 for the second) that the constructor fills next; setGPS
     * indexes gpsqlA and tdiffA with it.
     */
    int last;
    boolean gpsRecord = false;

    /**
     * Quality bytes start as '?' and keep that value unless setGPS runs for the slot.
     */
    private byte[] gpsqlA;
    private long   domT0A[];
    private long   deltaA[];
    private long  rtripA[];
    private long  tdiffA[];


    /**
     * Returns the larger of the distances from lDomClockTime to the two calibration times, so a
     * time halfway between them scores lower than one near either end.
     */
    public long timeDistance(long lDomClockTime) 
    {
        long lmin1 = java.lang.Math.abs(domT0A[0] - lDomClockTime);
        long lmin2 = java.lang.Math.abs(domT0A[1] - lDomClockTime);

        return java.lang.Math.max(lmin1, lmin2);
    }

     /**
      * Inclusive range test; it assumes domT0A[0] <= domT0A[1], and with the slots reversed it
      * returns false for every input.
      */
     public boolean between(long lDomClockTime) 
    {
        if ( lDomClockTime < domT0A[0] || lDomClockTime > domT0A[1])
            return false;
        return true;
    }

    public long getTimeUsedForSort() 
    {
        return domT0A[0];
    }

    public boolean isValid()
    {
        return mbValid;
    }

    /**
     * t1 is expected to be the earlier record and t2 the later one. A null record is only logged
     * at first; the later getter call on it throws, is caught, and clears mbValid.
     */
    public RapCalImplBS (
                   TimeCalibRecord t1, 
                   TimeCalibRecord t2,
                   boolean          gpsRecord
                   )
    {
        int   tcalalg = TCAL_ALG_DEFAULT ;

        boolean verbose = false;
        mbValid = true;
        this.gpsRecord = gpsRecord;

        // The DOM id is taken from t2 only for log messages and is null when t2 is null.
        String domid = (t2 == null) ? null : t2.getDomId();

        // make a buffer to hold both calibs
        try
            {
                domT0A = new long[2];
                deltaA = new long[2];
                rtripA = new long[2];
                tdiffA = new long[2];
                gpsqlA = new byte[2];

                for(int i=0; i<2; i++) gpsqlA[i] = '?';
                if (t1 == null) 
                {
                    mtLogger.error("ERROR: RapCalImplBS TimeCalibRecord #1 is null! (id=" + domid + ")");
                }
                if (t2 == null) 
                {
                    mtLogger.error("ERROR: RapCalImplBS TimeCalibRecord #2 is null! (id=" + domid + ")");
                }

            }
        catch(Exception e)
            {
                mtLogger.error("ERROR: exception caught in RapCalImplBS constructor (0): (id=" + domid + ")" + e.toString());
                mbValid = false;
            }


        // calibration #1

        try
            {
                // last must be set before the results are stored and before setGPS, which writes
                // into the same slot.
                last = 0;
                tcalfit(tcalalg, verbose,
                        t1.getDorTXTime(),
                        t1.getDorRXTime(),
                        t1.getDorWaveform(),
                        t1.getDomRXTime(),
                        t1.getDomTXTime(),
                        t1.getDomWaveform());

                domT0A[last] = domT0;
                deltaA[last] = delta;
                rtripA[last] = rtrip;

            }
        catch(Exception e)
            {
                mbValid = false;
                mtLogger.error("ERROR: exception caught in RapCalImplBS constructor (id=" + domid + ") (tcalfit " + last + "): " + e.toString());
                // Dumps the record's times and both waveforms so that a failing fit can be
                // inspected.
                printTrecord(t1);
            }


        try
            {
                // Runs after tcalfit for the same record so that last still points at this
                // record's slot.
                if(gpsRecord) setGPS(t1);
                                 
            }
        catch(Exception e)
            {
                mbValid = false;
                mtLogger.error("ERROR: exception caught in RapCalImplBS constructor (id=" + domid + ") (setGPS " + last + "): " + e.toString());
            }



        // calibration #2
        try
            {
                // Second slot; translateDomToUTCClock treats this as the later calibration point.
                last = 1;
                tcalfit(tcalalg, verbose,
                        t2.getDorTXTime(),
                        t2.getDorRXTime(),
                        t2.getDorWaveform(),
                        t2.getDomRXTime(),
                        t2.getDomTXTime(),
                        t2.getDomWaveform());

                domT0A[last] = domT0;
                deltaA[last] = delta;
                rtripA[last] = rtrip;

            }
        catch(Exception e)
            {
                mbValid = false;
                mtLogger.error("ERROR: exception caught in RapCalImplBS constructor (id=" + domid + ") (tcalfit " + last + "): " + e.toString());
                printTrecord(t2);
            }


        try
            {
                if(gpsRecord) setGPS(t2);


            }
        catch(Exception e)
            {
                mbValid = false;
                mtLogger.error("ERROR: exception caught in RapCalImplBS constructor (id=" + domid + ") (setGPS " + last + "): " + e.toString());
            }




    } // constructor



    /**
     * Logs one info line per waveform sample; it returns silently for a null record.
     */
    private void printTrecord(TimeCalibRecord t)
    {
        if (t == null) return;
        mtLogger.info("TREC DEBUG INFO:" );
        mtLogger.info("   DOR: tx=" + t.getDorTXTime() + " rx=" + t.getDorRXTime() );

        int num = t.getDorWaveform().length;
        mtLogger.info("   wf.size=" + num + " wf=(" );
        for(int i=0; i<num; i++)
            {
                mtLogger.info(" " + t.getDorWaveform()[i] );
            }
        mtLogger.info(" )");

        mtLogger.info("   DOM: tx=" + t.getDomTXTime() + " rx=" + t.getDomRXTime());

        num = t.getDomWaveform().length;
        mtLogger.info("   wf.size=" + num + " wf=(" );
        for(int i=0; i<num; i++)
            {
                mtLogger.info(" " + t.getDomWaveform()[i] );
            }
        mtLogger.info(" )");
        
    }


    /**
     * Derives the GPS offset for slot last. It takes seconds since the start of the year, measured
     * from startYearSec, scales them by 10^10, and subtracts 500 times the DOR GPS sync count. The
     * per-DOM buffer decides whether the offset is accepted. A changed offset is taken only once
     * two consecutive good records agree on it, and otherwise the previously accepted offset is
     * used.
     */
    private void setGPS(TimeCalibRecord t)
    {
        long ccoeff = 10000000000L;
        long day = 86400;
        long newdiff = 0;
        byte qualb;
        char qualc;
      
        // Lazily sets the shared reference year on the first call. The milliseconds field is not
        // reset, but dividing by 1000 drops it.
        if(! setCal)
            {
                Calendar rightNow = Calendar.getInstance();
                startYear = rightNow.get(Calendar.YEAR);
                rightNow.set(startYear, 0, 1, 0, 0, 0);

                startYearSec = rightNow.getTimeInMillis()/1000;
                setCal = true;
            }

        // A quality byte other than a space means the GPS time is not used; the current wall-clock
        // seconds stand in for it.
        gpsqlA[last] = t.getGpsQualityByte();
        if(gpsqlA[last] != ' ')
            {
                mtLogger.info("Warning: GPS time is bad quality: '" + gpsqlA[last] + "'");
                Calendar rightNow = Calendar.getInstance();
                newdiff = rightNow.getTimeInMillis()/1000;
            }
        else
            {
                // Good quality: GPS seconds count from the start of the current year, so the epoch
                // seconds of Jan 1 are added to them.
                newdiff = t.getGpsSeconds();

                Calendar rightNow = Calendar.getInstance();
                rightNow.set(rightNow.get(Calendar.YEAR), 0, 1, 0, 0, 0);
                newdiff += rightNow.getTimeInMillis()/1000;
            }

        // Rebases to the reference year start. For example, a reference year of 2024 and a GPS
        // time 100 s into that year give 100.
        newdiff -= startYearSec;


        // 29 years is 914,544,000 s, and times 10^10 that is about 9.15e18, just under
        // Long.MAX_VALUE (about 9.22e18). The check only logs; the value is still scaled.
        if((newdiff/(day*365)) > 29)
            {
                mtLogger.error("Apparent run length is more than 29 years");
            }

        // The 10^10 per second scale and the 500 per DOR count match the 500 factor tcalfit
        // applies to DOR times.
        newdiff *= ccoeff;
        newdiff -= (500*t.getDorGpsSyncTime());

        String domid = t.getDomId();

        qualb = gpsqlA[last];
        qualc = (char)gpsqlA[last];

        // The first record seen for a DOM creates its buffer entry with no accepted offset and a
        // seconds marker of -1, so the next test always passes.
        if(GPSbuf.get(domid) == null)
            {
                long newgps [] = new long [3];
                
                newgps[0] = 0L;
                newgps[1] = 0L;
                newgps[2] = -1;
                GPSbuf.put(domid, newgps);
            }
       
        // A record with the same GPS seconds as the last one processed skips the whole update, but
        // it still picks up the accepted offset below.
        if(((long[])GPSbuf.get(domid))[2] != t.getGpsSeconds())
            {
                ((long[])GPSbuf.get(domid))[2] = t.getGpsSeconds();

                if(qualc != ' ')
                    { 
                        mtLogger.warn("GPS WARNING: quality(" + qualc + ")=" + qualb + "  (id=" + domid + ")");
                    }

                if(qualc == ' ')
                    {
                        
                        // With no accepted offset yet, the first good record whose DOR timestamps
                        // agree within GPSERR sets it.
                        if(((long[])GPSbuf.get(domid))[0] == 0)
                            {
                                if(java.lang.Math.abs(t.getDorTXTime()-t.getDorGpsSyncTime())<GPSERR)
                                    {
                                        ((long[])GPSbuf.get(domid))[0] = newdiff;
                                    }
                                else
                                    {
                                        mtLogger.warn("GPS WARNING: DOR GPS timstamp is invalid: dor_tx(" + t.getDorTXTime() + ") dor_gps(" + t.getDorGpsSyncTime()  + ")  (id=" + domid + ")");
                                    }
                            }
                        else
                            {
                                // A differing offset replaces the accepted one only if the
                                // previous good record already produced it. Example: accepted A,
                                // then records giving B and B; the second B is accepted.
                                if(((long[])GPSbuf.get(domid))[0] != newdiff)
                                    {
                                        mtLogger.warn("GPS WARNING: GPS diff changed: old(" + ((long[])GPSbuf.get(domid))[0] + ") new(" + newdiff + ")" + "  (id=" + domid + ")");

                                        // accept the new value if the previous record already had it
                                        if(((long[])GPSbuf.get(domid))[1] == newdiff)
                                            {
                                                mtLogger.warn("GPS WARNING: Accepting new GPS diff value: new(" + newdiff + ")" + "  (id=" + domid + ")\n");
                                                ((long[])GPSbuf.get(domid))[0] = newdiff;
                                            }
                                    }                        
                                // Remembers this record's offset for the agreement test on the
                                // next record.
                                if(java.lang.Math.abs(t.getDorTXTime()-t.getDorGpsSyncTime())<GPSERR)
                                    {
                                        ((long[])GPSbuf.get(domid))[1] = newdiff;
                                    }
                            }
                    }
            }


        // the above looks at the fresh record.
        // now if we're within valid region of last record we use that
        if(((long[])GPSbuf.get(domid))[0] != 0)
            newdiff = ((long[])GPSbuf.get(domid))[0];


        // When filling slot 1, slot 0 is overwritten if it differs, so after both calls tdiffA
        // holds one value and the interpolation adds a single GPS offset.
        if(last > 0 && tdiffA[(last-1+2) % 2] != newdiff)
            { 
                tdiffA[(last-1+2) % 2] = newdiff;
                mtLogger.warn("GPS diff changed, new value is " + newdiff);
            }     

        tdiffA[last] = newdiff;       

    }



    /**
     * Maps a DOM clock count onto the timeline of the two calibrations and returns -1 only if an
     * exception is caught.
     */
    public long translateDomToUTCClock(
                                       long domClock,
                                       short[] atwdData
                                       )
    {
       
        try
            {      

                int index1 = 0;  
                int index2 = 1;  
            
                long domT1 = domT0A[index1];  
                long domT2 = domT0A[index2];  
            
                // Scales DOM counts by 250, the same factor tcalfit applies to DOM RX and TX
                // times.
                long dtime = 250 * domClock;

                // interpolate the clock offset between the two calibrations
                double dr = (double) (domT2 - domT1);
                // Linear weights of dtime between the two calibration points. Example: domT1=1000,
                // domT2=3000, domClock=8 gives dtime=2000 and r1=r2=0.5. With deltaA={100,300},
                // xt=300*0.5+100*0.5=200 and gt=2200. Outside the interval the weights
                // extrapolate.
                double r1 = (double) (dtime - domT1)/dr; 
                double r2 = (double) (domT2 - dtime)/dr; 

                long xt = (long) (deltaA[index2]*r1 + deltaA[index1] *r2);
               
                long gt = dtime + xt;
                // Uses slot 1's GPS offset, which setGPS has made equal to slot 0's.
                gt = gpsRecord ? gt + tdiffA[index2] : gt;

                return gt;


            }
        catch (Exception e) 
            { mtLogger.error("ERROR: exception caught in translateDomToUTCClock: " + e.toString() );

            }

        return -1;
    }
  

    /**
     * Sets av to the mean and rms to the population standard deviation of samples 0..l-1. tcalfit
     * reads both fields before the next call overwrites them.
     */
    private int baseline(int array[], int l) {
        // This routine calculates the baseline level and rms of the first l samples
        double sum=0;
        for (int i=0; i<l; i++) sum += array[i];
        av = sum/l;

        sum=0;
        for (int i=0; i<l; i++) sum += (array[i]-av)*(array[i]-av);
        rms = Math.sqrt(sum/l);

        return(0);
    } // baseline

    /**
     * l1 becomes the first sample from blsamp onward that lies std_dev or more from av. Example:
     * blsamp=19, samples 19 and 20 inside the band and 21 outside gives l1=21; if sample 19 is
     * already outside, l1=20. l2 is the last sample from peakchan onward still above av, or
     * peakchan itself if that sample is not above av. The rms argument is not read. If the walk
     * never stops, it runs past the array end and throws.
     */
    private int limits(int array[], int blsamp, int peakchan, double rms,
                       double av, double std_dev) {
        /*
         *
         * This routine calculates the start and end of the pulse for calculation of area
         * Start is the first sample after the baseline region that leaves the baseline
         * band and end is the last sample after the peak that lies above the baseline
         *
         */

        int i=blsamp;
        l1 = i;
        while (Math.abs(av - array[i]) < std_dev) l1=i++;
        l1++;

        i = peakchan;
        l2 = i;
        while ((array[i]-av)>0) l2=i++;

        return(0);
    } // limits

    /**
     * cross1 interpolates the baseline crossing between samples l2 and l2+1. cross2 uses the wider
     * span l2-1 to l2+2, and crossw weights them 2:1. Example: av=0, l2=30, y2=10, y3=-10 gives
     * cross1=30.5. centr is the baseline-subtracted first moment over l1..l2. Samples up to l2+2
     * must exist.
     */
    private int cross_centr(int array[], int l1, int l2, double av) {
    // l2 is the sample before the baseline crossover
        int y1 = array[l2-1];
        int y2 = array[l2];
        int y3 = array[l2+1];
        int y4 = array[l2+2];

        cross1 = l2 + (av-y2)/(y3-y2);

        cross2 =  (l2-1) + 3.*(av-y1)/(y4-y1);
        crossw = (2.*cross1 +cross2)/3.;

        double sum1 = 0.;
        double sum2 = 0.;
        for (int i=l1; i<= l2; i++) {
            sum1 +=  i*(array[i]-av);
            sum2 = sum2 + array[i] - av;
        }
        centr = sum1/sum2;        

        return(0);
    } // cross_centr

    int lead_edge_2(int array[], int l1, double av, double lf, double [] intercept) {
    /*
     * Received pulse array, l1 start sample
     * Find pulse height above baseline for waveform
     * Find an array called intercept[] which stores the crossover points on the leading edge
     *  getting gradually nearer to the peak
     * lf is weight chosen for lead_edge_2; idelta is a properly chosen number of
     * samples on leading edge where the averge is to be taken, we use no. of
     * samples on leading edge before and additional elements at half sample spacing
     */

    int i, k;
    int idelta = 1; // to reduce array, keep idelta = 1
    double sumweight, sumintercept, slope, loweramp, height;

      // Walks from l1 while samples rise; lpeak is the first local maximum, not necessarily the
      // global one.
      for (i=l1; array[i+1]>array[i]; i++){}
      int lpeak = i;

      // pk_height and height are wrt the baseline
      height = lf*(double)(array[lpeak] - av);
      // lower is the sample just before the first one above the fraction lf of the peak height. If
      // none is found, lower keeps its value from an earlier call.
      for (i=l1; i<lpeak; i++)
        if(((double)array[i]-av)>height) { lower = i-1; break;}
      upper = lower+idelta;
      
      // With idelta=1 only i=0 runs: a line through samples lower and lower+1, solved for where it
      // reaches height. Example: baseline-subtracted values 20 at sample 24 and 60 at sample 25,
      // height 50: slope 40, loweramp -940, intercept 24.75.
      for (i=0;i<idelta;i++) {
          slope = (double)(array[upper+i] - av - (array[lower-i] - av))/(2*i+1.);
          loweramp = (double)(array[lower-i] - av) - slope*(double)(lower-i);
          intercept[i] = (double)(height - loweramp)/slope;
      }

      // Weights 1/(k+1); with idelta=1 the result equals intercept[0].
      sumintercept=0;
      sumweight=0;
      for (k=0; k<idelta;k++){
          sumintercept = sumintercept + intercept[k]/(k+1);
          sumweight = sumweight + 1./(k+1);
      }
      leadedge = sumintercept/sumweight;

      return(0);
    } // lead_edge_2


      /**
       * Finds the first local peak after l1, then the half-height crossings on the rising edge
       * (intercept[0]) and the falling edge (intercept[1]); width is their difference. The local
       * lower and upper shadow the fields, so the fields stay unchanged.
       */
      int pulseshape(int array[], int l1, int l2, double av, double intercept[]) {
        /*
         *
         * Received pulse array, l1 and l2 are estimated start and end 
         * Find max (height referred to baseline)
         * Check start and end.
         * Find rise & fall positions at 1/2 max,
         * rise time, fall time, fwhm.
         *
         */
      int lower = 0;
      double lf = 0.5;  // choose level for lead edge 
      int i;
      for (i=l1; array[i+1]>array[i]; i++){}
      int lpeak = i;   //leading edge submamples; 
      peak_sample = lpeak;

      pk_height = (double)(array[lpeak] - av);
      double height = lf*pk_height; //  pk_height and height are wrt the baseline

      for (i=l1; i<lpeak; i++)
        if((array[i]-av)>height) {
          lower = i-1;
          break;
        }
      int upper = lower+1;
      /////////////adhere to array size
      upper         = (upper < 0?0:(upper>=NSAMPLES)?NSAMPLES-1:upper);
      lower         = (lower < 0?0:(lower>=NSAMPLES)?NSAMPLES-1:lower);
      double amp    = array[upper] - array[lower];
      double offset = array[lower] - av - amp*lower;
      intercept[0]    = (height - offset)/amp;

      // Scans back from l2 for the last sample above height; lower is the sample after it and
      // upper that sample.
      for (i=l2; i>lpeak; i--)
        if((array[i]-av)>height) {
          lower = i+1;
          break;
        }
      upper = lower-1;
      amp    = array[lower] - array[upper];
      offset = array[upper] - av - amp*upper;
      intercept[1]    = (height - offset)/amp;
      width = intercept[1]-intercept[0];
      double sum = 0.;
      double sumsq=0.;
      for (i=l1; i<l2+1; i++){
        sum = sum + array[i] - av;
        sumsq += (array[i]-av)*(array[i]-av);
      }
      area = sum;
      // Divides by l2-l1, one less than the number of samples summed.
      rms_area = Math.sqrt(sumsq/(l2-l1));
      return (0);
    }

     /**
      * Writes the fields slope and intercept; the local delta shadows the field, so delta is not
      * touched. Example: x=0..4, y=1,3,5,7,9 gives delta=50, slope=2, intercept=1.
      */
     int fit(int ndata, int xdata[], double ydata[]) {
     /*
      *  Simple linear least squares fit, slope & intercept, no errors
      */
     int sumx, sumxx;
     int ii;
     double sumy, sumyy, sumxy, delta;
     sumx = sumxx = 0;
     sumy = sumyy = sumxy = 0;
     for (ii=0; ii < ndata; ii++) {
       sumx += xdata[ii];
       sumxx += xdata[ii]*xdata[ii];
       sumy += ydata[ii];
       sumyy += ydata[ii]*ydata[ii];
       sumxy += xdata[ii]*ydata[ii];
     }  //loop over data
     delta = ndata*sumxx - sumx*sumx;
     slope = (ndata*sumxy - sumx*sumy)/delta;
     intercept = (sumxx*sumy - sumx*sumxy)/delta;
     return(0);
    } // fit

    /**
     * Fits a line to ndata baseline-subtracted samples starting one sample before the first that
     * exceeds threshold. The result is where that line reaches the baseline. If no sample before
     * peakchan exceeds threshold, the fit starts at sample 0. xdata holds 8 entries, so ndata may
     * not exceed 8.
     */
    int lead_edge_3(int array[], int l1, double av, int ndata, int threshold, int peakchan) {
    /*
     * Received pulse array, ndata number of points for fitting, l1 start sample
     */
      int i;
      int first_sample  = 0;
      int xdata[] = new int[8]; // up to 8 samples
      double ydata[] = new double[8]; 
                                            
      for (i=l1; i<peakchan; i++){
        if((array[i]-av)>threshold){
          first_sample  = i-1;
          break;
        }
      } 
      lower = first_sample ;
      upper = first_sample+ndata;
      for (i=0; i<ndata; i++){
        xdata[i] = i;
        ydata[i] = array[i+first_sample] - av;
      }
      fit(ndata, xdata, ydata);
      // Converts the fit's zero crossing back to a sample number. Example: first_sample=25, slope
      // 40, intercept 20 gives 25-0.5=24.5.
      leadedge = first_sample - intercept/slope;
      return(0);
    } // lead_edge_3
    
    /**
     * Estimates the pulse position in each waveform with four methods and combines each with the
     * DOR (scaled by 500) and DOM (scaled by 250) TX/RX counts. tcalalg selects which triple lands
     * in domT0, delta and rtrip.
     */
    private void tcalfit(int tcalalg,
                        boolean verbose,
                        long dor_tx,
                        long dor_rx,
                        int dor_wf[],
                        long dom_rx,
                        long dom_tx,
                        int dom_wf[]) {

        int blsamp = 19; // no. of samples used for the baseline
        int peakchan = 31; // peak sample no.
        double thresh = 15; // std_dev for baseline fit
        int threshold = 60; //  threshold for lead_edge_3;
        int ndata = 5 ; // fit including threshold


        // Order matters: baseline sets av and rms, which limits needs, and limits sets l1 and l2,
        // which the later steps need. Each shared field is copied to a local before the same
        // helper runs on the other waveform.
        baseline(dor_wf, blsamp);
        double dor_av  = av;
        double dor_rms = rms;
        baseline(dom_wf, blsamp);
        double dom_av = av ;
        double dom_rms = rms;

        limits(dor_wf, blsamp, peakchan, dor_rms, dor_av, thresh);
        int dor_l1 = l1;
        int dor_l2 = l2;
        limits(dom_wf,blsamp, peakchan, dom_rms,dom_av, thresh);
        int dom_l1 = l1;
        int dom_l2 = l2;

        // One array is reused by pulseshape and lead_edge_2, so its contents after this point come
        // from the last call.
        double[] intercept = new double[3];
        pulseshape(dor_wf, dor_l1, dor_l2, dor_av, intercept);
        double dor_height = pk_height;
        double dor_width = width;
        double dor_area = area;
        double dor_rms_area = rms_area;
        int dor_peak_sample = peak_sample;
        pulseshape(dom_wf, dom_l1, dom_l2, dom_av, intercept);
        double dom_height = pk_height;
        double dom_width = width;
        double dom_area = area;
        double dom_rms_area = rms_area;
        int dom_peak_sample = peak_sample;
      
        double lf = 0.5;  // fraction for lead_edge_2
        int lower=0, upper=0;
        lead_edge_2(dor_wf, dor_l1, dor_av, lf, intercept);
        double dor_leadedge = leadedge;
        lead_edge_2(dom_wf, dom_l1, dom_av, lf, intercept);
        double dom_leadedge = leadedge;

        lead_edge_3(dor_wf, dor_l1, dor_av, ndata, threshold, peakchan);
        double dor_lead_edge_3 = leadedge;
        lead_edge_3(dom_wf, dom_l1, dom_av, ndata, threshold, peakchan);
        double dom_lead_edge_3 = leadedge;

        cross_centr(dor_wf, dor_l1, dor_l2, dor_av);
        double dor_cross1 = cross1;
        double dor_cross2 = cross2;
        double dor_crossw = crossw;
        double dor_centr = centr;
        cross_centr(dom_wf, dom_l1, dom_l2, dom_av);
        double dom_cross1 = cross1;
        double dom_cross2 = cross2;
        double dom_crossw = crossw;
        double dom_centr = centr;

        // Round trip: DOR interval minus DOM turnaround, less both pulses' distances back from
        // sample 47, at 500 per sample.
        long Roundtrip_centr = 500*(dor_rx-dor_tx)-250*(dom_tx-dom_rx)- (long) (500. * (47-dor_centr) + 500. * (47-dom_centr));
        long Roundtrip_crossover = 500*(dor_rx-dor_tx)-250*(dom_tx-dom_rx)- (long) (500. * (47-dor_crossw) + 500. * (47-dom_crossw));
        long Roundtrip_leadedge_2 = 500*(dor_rx-dor_tx)-250*(dom_tx-dom_rx)- (long) (500. * (47-dor_leadedge) + 500. * (47-dom_leadedge));
        long Roundtrip_leadedge_3 = 500*(dor_rx-dor_tx)-250*(dom_tx-dom_rx)- (long) (500. * (47-dor_lead_edge_3) + 500. * (47-dom_lead_edge_3));

        // Example with the crossover estimate: dom_rx=1000, dom_tx=1200, dom_crossw=45 gives
        // (550000-1000)/2=274500.
        long domT0_centr = (250*(dom_rx+dom_tx) - (long) (500. * (47-dom_centr)))/2;
        long domT0_crossover = (250*(dom_rx+dom_tx) - (long) (500. * (47-dom_crossw)))/2;
        long domT0_leadedge_2 = (250*(dom_rx+dom_tx) - (long) (500. * (47-dom_leadedge)))/2;
        long domT0_leadedge_3 = (250*(dom_rx+dom_tx) - (long) (500. * (47-dom_lead_edge_3)))/2;

        // Offset between the midpoints of the DOR and DOM times, corrected by the difference in
        // pulse positions at 500 per sample.
        long delta_centr = (500*(dor_rx+dor_tx)-250*(dom_tx+dom_rx)+ (long) (500. * (dor_centr-dom_centr)))/2;
        long delta_crossover = (500*(dor_rx+dor_tx)-250*(dom_tx+dom_rx)+ (long) (500. * (dor_crossw-dom_crossw)))/2;
        long delta_leadedge_2 = (500*(dor_rx+dor_tx)-250*(dom_tx+dom_rx)+ (long) (500. * (dor_leadedge-dom_leadedge)))/2;
        long delta_leadedge_3 = (500*(dor_rx+dor_tx)-250*(dom_tx+dom_rx)+ (long) (500. * (dor_lead_edge_3-dom_lead_edge_3)))/2;
   
        if (verbose) {
            mtLogger.info( "Method 1: domT0 "+domT0_centr+" delta "+delta_centr+" rtrip "+Roundtrip_centr+"  sample #: dor "+dor_centr+" dom "+dom_centr) ;
            mtLogger.info( "Method 2: domT0 "+domT0_crossover+" delta "+delta_crossover+" rtrip "+Roundtrip_crossover+"  sample #: dor "+dor_crossw+" dom "+dom_crossw) ;
            mtLogger.info( "Method 3: domT0 "+domT0_leadedge_2+" delta "+delta_leadedge_2+" rtrip "+Roundtrip_leadedge_2+"  sample #: dor "+dor_leadedge+" dom "+dom_leadedge) ;
            mtLogger.info( "Method 4: domT0 "+domT0_leadedge_3+" delta "+delta_leadedge_3+" rtrip "+Roundtrip_leadedge_3+"  sample #: dor "+dor_lead_edge_3+" dom "+dom_lead_edge_3);
        }
        
        // Any other value leaves domT0, delta and rtrip as they were, either from the previous call
        // or still 0.
        switch(tcalalg)
            {
            case TCAL_ALG_CENTROID: 
                domT0 = domT0_centr;
                delta = delta_centr;
                rtrip = Roundtrip_centr; 
                break;
            case TCAL_ALG_CROSSOVER: 
                domT0 = domT0_crossover;
                delta = delta_crossover;
                rtrip = Roundtrip_crossover; 
                break;
            case TCAL_ALG_THRESHOLD_HALF_HEIGHT:
                domT0 = domT0_leadedge_2;
                delta = delta_leadedge_2;
                rtrip = Roundtrip_leadedge_2; 
                break;
            case TCAL_ALG_INTERCEPT_BASELINE: 
                domT0 = domT0_leadedge_3;
                delta = delta_leadedge_3;
                rtrip = Roundtrip_leadedge_3; 
                break;
            } // switch 

    }


} // end class RapCalImplBS
