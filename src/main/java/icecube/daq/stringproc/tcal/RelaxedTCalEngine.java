/*
 * Builds per-DOM engines that can translate DOM clock values earlier than the first buffered tcal.
 * The base class looks up or creates one engine per DOM through the overridden factory below. The
 * three-argument method passes the past-time flag through to that engine.
 */
package icecube.daq.stringproc.tcal;

import icecube.daq.payload.IDOMID;
import icecube.daq.payload.IUTCTime;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/*
 * TCalEngine variant that creates a RelaxedDomTCalEngine for each DOM,
 * allowing translation of times before the first buffered tcal.
 */
public class RelaxedTCalEngine
    extends TCalEngine {
    private static final Log mtLog = LogFactory.getLog(RelaxedTCalEngine.class);

    @Override
    protected IDomTCalEngine createIDomTCalEngine(IDOMID tDomID) {
        // The base-class lookup calls this on a DOM's first use, so every engine stored in the
        // table is a RelaxedDomTCalEngine.
        return new RelaxedDomTCalEngine(tDomID);
    }

    public RelaxedTCalEngine() {
        super();
    }

    public IUTCTime translateDomClockToIUTCTime(IDOMID tDomID, long lDomClock,
                                                boolean bAllowTcalToThePast) {
        // The cast relies on the factory above. With the flag set, times up to ten minutes before
        // the DOM's first tcal are extrapolated, and null comes back when no translation is
        // possible.
        IRelaxedDomTCalEngine tDomEngine =
            (IRelaxedDomTCalEngine) this.getIDomTCalEngine(tDomID);
        return tDomEngine.translateDomClockToIUTCTime(lDomClock,
            bAllowTcalToThePast);
    }

}
