/*
 * Tracks one DOM's hits and checks that their waveform lengths stay constant. The first hit's FADC
 * length and four ATWD channel lengths become the reference. Each later mismatch creates a
 * DataQualityErrorHandler for this DOM, and the hit time then goes to the base record.
 */
package icecube.daq.datachecker;

import icecube.daq.payload.impl.DomHitEngineeringFormatRecord;
import icecube.daq.payload.splicer.Payload;
import icecube.daq.trigger.IHitDataPayload;

import java.io.IOException;
import java.io.Writer;

/*
///////////////////////////////////////////////////////////////////////////
//
// class PhysicsDataMonitorRecord : public BasicDataMonitorRecord
//
*/
public class PhysicsDataMonitorRecord  extends BasicDataMonitorRecord {
	
    private static final int NATWD_CHANNELS = 4;

    private int mi_FADCLength = 0;
    /**
     * One entry per ATWD channel; printMonitorRecord reads indexes 0 to 3 by hand, so changing
     * NATWD_CHANNELS needs matching print lines.
     */
    private int mi_ATWDLength[] = new int[NATWD_CHANNELS];
    
    /*
    // Constructor
    */
    public PhysicsDataMonitorRecord(long lDomID) {
        super(lDomID);
    }

    /*
    // add payload to this record
    */
    public void addRecord(Payload payload) throws Exception {
        IHitDataPayload hitDataPayload = (IHitDataPayload) payload;
        long ltime = hitDataPayload.getHitTimeUTC().getUTCTimeAsLong();
        DomHitEngineeringFormatRecord domHitRecord =
            (DomHitEngineeringFormatRecord) hitDataPayload.getHitRecord().getRecord();
        
        // store lengths of ATWDs and FADC
        if (getNumberOfRecords() == 0) {
            mi_FADCLength = domHitRecord.maiFADC.length;
            for (int ch=0; ch< NATWD_CHANNELS; ch++) {
                // A channel missing on the reference hit is stored as length 0.
                if (domHitRecord.maiATWD[ch] == null) {
                    mi_ATWDLength[ch] = 0;
                } else {
                    mi_ATWDLength[ch] = domHitRecord.maiATWD[ch].length;
                }
            }
        } else {
            // Example: a reference FADC length of 256 and a hit with 250 gives an error ending in
            // "256 250". The reference stays 256, so each later 250 hit is reported too.
            if (mi_FADCLength != domHitRecord.maiFADC.length) {
                String err = new StringBuffer().append("FADC length inconsistent! last_len, current_len : ")
                    .append(mi_FADCLength).append(" ").append(domHitRecord.maiFADC.length).toString();
                // The handler is created for its side effect; the object itself is not kept.
                new DataQualityErrorHandler(getDomID(), err);
            }
            
            for (int ch=0; ch<NATWD_CHANNELS; ch++) {
                // Channels absent on a later hit are skipped rather than compared. A channel
                // absent on the first hit (stored as 0) but present later is reported.
                if(domHitRecord.maiATWD[ch] == null) continue;
                if (mi_ATWDLength[ch] != domHitRecord.maiATWD[ch].length) {
                    String err2 = new StringBuffer()
                        .append("ATWD ch").append(ch).append(" length inconsistent! last_len, current_len : ")
                        .append(mi_ATWDLength[ch]).append(" ").append(domHitRecord.maiATWD[ch].length).toString();
                    new DataQualityErrorHandler(getDomID(), err2);
                }
            }
        }
        
        // The base record gets only the hit time, and this call comes after the checks that read
        // getNumberOfRecords().
        super.addRecord(ltime);
    }

    public void printMonitorRecord(Writer out) throws IOException {
        super.printMonitorRecord(out);
        indent();
        out.write(new StringBuffer().append(ms_indent).append("FADC length      : ").append(mi_FADCLength).append("\n").toString());
        out.write(new StringBuffer().append(ms_indent).append("ATWD length ch 0 : ").append(mi_ATWDLength[0]).append("\n").toString());
        out.write(new StringBuffer().append(ms_indent).append("ATWD length ch 1 : ").append(mi_ATWDLength[1]).append("\n").toString());
        out.write(new StringBuffer().append(ms_indent).append("ATWD length ch 2 : ").append(mi_ATWDLength[2]).append("\n").toString());
        out.write(new StringBuffer().append(ms_indent).append("ATWD length ch 3 : ").append(mi_ATWDLength[3]).append("\n").toString());
    }
}
