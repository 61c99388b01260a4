/*
 * Reads a big-endian control packet whose header holds a length, a format id and a 16-bit count,
 * followed by that many 8-byte DOM ids starting at byte 10. The constructor reads the header
 * fields once. getDomIds decodes the ids on its first call and caches the list, so it must run
 * before recycle hands the buffer back to the cache.
 */
package icecube.daq.stringproc.domhub;

import icecube.daq.payload.IByteBufferCache;
import icecube.daq.payload.IDOMID;
import icecube.daq.trigger.impl.DOMID8B;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Parses a DOM Hub control packet holding a list of DOM ids.
 *
 * @see DomHubPacket
 */

public class DomHubControlDomIdList {
	public static final int    DH_CONTROL_LEN_OFFSET            = 0; // +0..4
	public static final int    DH_CONTROL_FORMATID_OFFSET       = 4; // +4..8
    public static final int    DH_CONTROL_DOMIDS_NUM_DOMIDS_OFFSET = 8; //+8..10
	public static final int    DH_CONTROL_DOMIDS_START = 10;

    private ByteBuffer     mtDomDataByB   = null; // byte buffer data
    private int            miDomDataLimit;
    private int            miPacketLength;        // length of packet = first int of
                                            // byte array
    private short          msiPacketFormatID;  // format ID
    private ArrayList      mtDomIdList = null;
    private int            miPacketCurrentPosition; // index of "current" onboard record
    private IByteBufferCache mtCache = null;
    private int miNumDomIds = 0;

    public DomHubControlDomIdList(ByteBuffer tMuxedPacketBuffer, IByteBufferCache tCache)
    {
	mtCache          = tCache;
	mtDomDataByB    = tMuxedPacketBuffer;
	mtDomDataByB.order(ByteOrder.BIG_ENDIAN);
    miDomDataLimit = mtDomDataByB.limit();
    miPacketLength = mtDomDataByB.getInt(DH_CONTROL_LEN_OFFSET);
    msiPacketFormatID = (short)mtDomDataByB.getInt(DH_CONTROL_FORMATID_OFFSET);
    // Read as a signed short, so a negative count yields an empty list because the loop never
    // runs.
    miNumDomIds = mtDomDataByB.getShort(DH_CONTROL_DOMIDS_NUM_DOMIDS_OFFSET);
    miPacketCurrentPosition = DH_CONTROL_DOMIDS_START;
    }

    public void recycle()
    {
	// Guarded so that a second call, or a missing cache, does nothing and the buffer is returned
	// at most once.
	if((mtCache != null) && (mtDomDataByB != null))
        {
            mtCache.returnBuffer(mtDomDataByB);
	    mtDomDataByB = null;
        }
    }

    public List getDomIds() 
    {
        if (mtDomIdList == null) {
            mtDomIdList = new ArrayList();
            int iPosition = DomHubControlDomIdList.DH_CONTROL_DOMIDS_START;
            // With a count of 3 the ids are read at offsets 10, 18 and 26, ending at byte 34.
            for (int ii = 0; ii < miNumDomIds; ii++) {
                long ldomid = mtDomDataByB.getLong(iPosition);
                IDOMID tDomID = new DOMID8B( ldomid );
                mtDomIdList.add(tDomID);
                // each dom id is 8 bytes long
                iPosition += 8;
            }
        }
        return mtDomIdList;
    }

}
