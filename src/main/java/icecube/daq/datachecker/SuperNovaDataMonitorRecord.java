package icecube.daq.datachecker;

import icecube.daq.payload.IUTCTime;
import icecube.daq.payload.impl.SuperNovaPayload;
import icecube.daq.payload.impl.SuperNovaRecord;
import icecube.daq.payload.impl.UTCTime8B;
import icecube.daq.payload.splicer.Payload;

import java.io.IOException;
import java.io.Writer;

/*
///////////////////////////////////////////////////////////////////////////
//
// class SuperNovaDataMonitorRecord : public BasicDataMonitorRecord
//
*/

public class SuperNovaDataMonitorRecord extends BasicDataMonitorRecord {

	/**
	 * SN_WINDOW is 1.6384 ms in seconds. SN_WINDOW_LONG is 16384*1000 = 16,384,000 in
	 * getUTCTimeAsLong units, and it is the spacing between scaler slots.
	 */
	public static final double SN_WINDOW = 0.0016384;
	public static final long SN_WINDOW_LONG = 16384*1000;

	private int mi_BlockLen = -1;
	private int mi_FormatId = -1;
	private long ml_DomClock = -1;

	private IUTCTime mt_T0 = null;
	private IUTCTime mt_Tn = null;

	/*
	 * Constructor
	 */
	public SuperNovaDataMonitorRecord(long lDomID) {
		super(lDomID);
		// The end time -1 means no payload has been added yet, which skips the continuity check
		// for the first one.
		mt_Tn = (IUTCTime) UTCTime8B.getFromPool();
		((UTCTime8B) mt_Tn).initialize(-1);
	}
	
	/*
	 * add payload to this record
	 */
	public void addRecord(Payload payload) throws Exception {
		IUTCTime mt_T0 = payload.getPayloadTimeUTC();
		
		// compare the start of this record with the end of the previous one
		if(mt_Tn.getUTCTimeAsLong() != -1){
			double timeDiff_sec = mt_T0.timeDiff_ns(mt_Tn) * 1e-9;
			
			// The tolerance is 0.00016384 s = 0.16384 ms, a tenth of SN_WINDOW. A gap or overlap
			// beyond it is reported, but the payload is still added.
			if (Math.abs(timeDiff_sec) > 0.00016384) {				
				String err = new StringBuffer().append(
						"Leeping SuparNova record! T0 - endTimeOfLastRecord [ms] = ").append(timeDiff_sec*1e3).toString();
				System.err.println(err);
				new DataQualityErrorHandler(getDomIDAsString(), err);
			}
		}

		SuperNovaPayload snPayload = (SuperNovaPayload)payload;
		SuperNovaRecord snRecord = snPayload.getSuperNovaRecord();
		
		mi_BlockLen = snRecord.miBlockLen;
		mi_FormatId = snRecord.miFormatId;
		ml_DomClock = snRecord.mlDomClock;

		byte[] scalarData = snRecord.mabScalarData;
		
		// With no slots the end edge stays at T0, where the next block is expected.
		long ti = mt_T0.getUTCTimeAsLong() - SN_WINDOW_LONG;

		// Slots = block length minus 10; for example, a block length of 30 gives 20 slots. With
		// zero or fewer slots, nothing is added.
		int maxNslot = mi_BlockLen - 10;
		for (int i = 0; i < maxNslot; i++) {
			// Slot i starts one window after slot i-1; for example, slot 2 starts at T0 +
			// 32,768,000.
			ti = mt_T0.getUTCTimeAsLong() + i * SN_WINDOW_LONG;
			int nscalar = scalarData[i];
			super.addRecord(ti, nscalar);
		}
	
		// The end edge is the last slot's start plus one window, and the next payload's start is
		// expected there.
		long endedge = ti + SN_WINDOW_LONG;
		((UTCTime8B) mt_Tn).initialize(endedge);
	}

	/*
	 * printer
	 */
	public void printMonitorRecord(Writer out) throws IOException {
		super.printMonitorRecord(out);
		indent();
		out.write(new StringBuffer().append(ms_indent).append(
				"Block length : ").append(mi_BlockLen).append("\n").toString());
		out.write(new StringBuffer().append(ms_indent).append(
				"FormatID     : ").append(mi_FormatId).append("\n").toString());
		out.write(new StringBuffer().append(ms_indent).append(
				"DOMClock     : ").append(ml_DomClock).append("\n").toString());

	}
}
