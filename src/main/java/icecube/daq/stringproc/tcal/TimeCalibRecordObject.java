/*
 * Takes a snapshot of any TimeCalibRecord into plain fields, so the copy no longer depends on the
 * source object. The getters return these fields and toString prints the scalar ones.
 */
package icecube.daq.stringproc.tcal;

/*
 * TimeCalibRecordObject holds a copy of a TimeCalibRecord in plain fields.
 */
public class TimeCalibRecordObject
    implements TimeCalibRecord
{

    /**
     * Fields are public and can be changed after construction; the getters read them directly, so
     * such changes show up in every later call.
     */
    public long mlDomTXTime;

    public long mlDomRXTime;

    public long mlDorTXTime;

    public long mlDorRXTime;

    public int[] maiDomWaveform;

    public int[] maiDorWaveform;

    public String msDomId;

    public int miGpsSeconds;

    public byte mbtGpsQualityByte;

    public long mlDorGpsSyncTime;

    public TimeCalibRecordObject(TimeCalibRecord tRecord)
    {
        mlDomTXTime = tRecord.getDomTXTime();
        mlDomRXTime = tRecord.getDomRXTime();
        mlDorTXTime = tRecord.getDorTXTime();
        mlDorRXTime = tRecord.getDorRXTime();

        // Each waveform array is copied element by element, so later writes to the source's arrays
        // don't reach this record. A null waveform throws NullPointerException here.
        maiDomWaveform = new int[tRecord.getDomWaveform().length];
        System.arraycopy(tRecord.getDomWaveform(),
            0,
            maiDomWaveform,
            0,
            this.maiDomWaveform.length);

        maiDorWaveform = new int[tRecord.getDorWaveform().length];
        System.arraycopy(tRecord.getDorWaveform(),
            0,
            maiDorWaveform,
            0,
            maiDorWaveform.length);

        // String concatenation turns a null DOM ID into the four-letter text null rather than
        // leaving the field null.
        msDomId = "" + tRecord.getDomId();

        miGpsSeconds = tRecord.getGpsSeconds();
        mbtGpsQualityByte = tRecord.getGpsQualityByte();
        mlDorGpsSyncTime = tRecord.getDorGpsSyncTime();
    }

    public long getDomTXTime()
    {
        return (this.mlDomTXTime);
    }

    public long getDomRXTime()
    {
        return (this.mlDomRXTime);
    }

    public long getDorTXTime()
    {
        return (this.mlDorTXTime);
    }

    public long getDorRXTime()
    {
        return (this.mlDorRXTime);
    }

    /**
     * Returns the internal array itself, not a copy, so a caller that writes into it changes this
     * record.
     */
    public int[] getDomWaveform()
    {
        return (this.maiDomWaveform);
    }

    public int[] getDorWaveform()
    {
        return (this.maiDorWaveform);
    }

    public String getDomId()
    {
        return (this.msDomId);
    }

    public int getGpsSeconds()
    {
        return (this.miGpsSeconds);
    }

    public byte getGpsQualityByte()
    {
        return (this.mbtGpsQualityByte);
    }

    public long getDorGpsSyncTime()
    {
        return (this.mlDorGpsSyncTime);
    }

    /**
     * Waveforms are left out of the text; only the DOM ID, the four send and receive times and the
     * GPS fields appear.
     */
    public String toString()
    {
        StringBuffer sbBuffer = new StringBuffer();

        sbBuffer.append("TimeCalibRecordObject(");
        sbBuffer.append("domid=" + this.getDomId());
        sbBuffer.append(", domRx=" + this.getDomRXTime());
        sbBuffer.append(", domTx=" + this.getDomTXTime());
        sbBuffer.append(", dorRx=" + this.getDorRXTime());
        sbBuffer.append(", dorTx=" + this.getDorTXTime());
        sbBuffer.append(", dorGPS=" + this.getDorGpsSyncTime());
        sbBuffer.append(", GPSQual=" + this.getGpsQualityByte());
        sbBuffer.append(", GPSSec=" + this.getGpsSeconds());

        sbBuffer.append(")");
        return sbBuffer.toString();
    }

}
