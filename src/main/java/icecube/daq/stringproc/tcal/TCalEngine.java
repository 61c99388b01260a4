package icecube.daq.stringproc.tcal;

import icecube.daq.payload.IDOMID;
import icecube.daq.payload.IUTCTime;

import java.util.Hashtable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/*
 * TCalEngine translates DOM clock times to UTC using time calibration
 * records. Uses a hashtable internally to track one IDomTCalEngine per DOM.
 */
public class TCalEngine
    implements ITCalEngine
{

    private static final Log mtLog = LogFactory.getLog(TCalEngine.class);

    /**
     * Keyed by IDOMID, so lookup depends on that type's equals and hashCode.
     */
    protected Hashtable mtIDomTCalEngineTable = new Hashtable();

    /**
     * Returns the engine for the DOM, creating it on first use.
     */
    protected IDomTCalEngine getIDomTCalEngine(IDOMID tIDOMID)
    {
        Object tEngine = this.mtIDomTCalEngineTable.get(tIDOMID);
        if (tEngine == null)
        {
            tEngine = this.createIDomTCalEngine(tIDOMID);
            this.mtIDomTCalEngineTable.put(tIDOMID, tEngine);
        }
        return ((IDomTCalEngine) tEngine);
    }

    /**
     * Factory hook: subclasses override this to choose the per-DOM engine type; callers cast its
     * result.
     */
    protected IDomTCalEngine createIDomTCalEngine(IDOMID tDomID)
    {
        return new DomTCalEngine(tDomID);
    }

    public TCalEngine()
    {
        super();
    }

    @Override
    public IUTCTime translateDomClockToIUTCTime(IDOMID tDomID, long lDomClock)
    {
        IDomTCalEngine tDomEngine = this.getIDomTCalEngine(tDomID);
        return tDomEngine.translateDomClockToIUTCTime(lDomClock);
    }

    @Override
    public boolean addRecord(IDOMID tDomID, TimeCalibRecord tTimeCalibRecord)
    {
        return this.getIDomTCalEngine(tDomID).addRecord(
            tTimeCalibRecord);
    }

    /**
     * Drops every per-DOM engine and its buffered records. The next call for a DOM starts with a
     * fresh, empty engine.
     */
    public void reset()
    {
        mtIDomTCalEngineTable.clear();
    }

}
