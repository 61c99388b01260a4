package icecube.daq.stringproc.domhub;

import icecube.daq.payload.IDOMID;
import icecube.daq.splicer.Spliceable;

/**
 * Splits one DOM hub packet into payloads, one per record of the sending DOM.
 */
public interface IDomHubDeMuxer
{
    /** DOM id of the DOM that sent the packet. */
    IDOMID getDomId();

    /** Gives the packet's buffer back to its cache. */
    void recycle();

    /** Whether a record is left to turn into a payload. */
    boolean hasNext();

    /**
     * The payload of the next record, or null when none could be made of it; bForceNext then
     * moves past that record instead of trying it again.
     */
    Spliceable getNextSpliceable(boolean bForceNext) throws Exception;
}
