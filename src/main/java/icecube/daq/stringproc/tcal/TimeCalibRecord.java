/*
 * Read-only view of one time calibration exchange: DOM and DOR send and receive times, both
 * waveforms, the DOM ID and GPS sync data.
 */
package icecube.daq.stringproc.tcal;

public interface TimeCalibRecord
{
    public long getDomTXTime();

    public long getDomRXTime();

    public long getDorTXTime();

    public long getDorRXTime();

    public int[] getDomWaveform();

    public int[] getDorWaveform();

    public String getDomId();

    public int getGpsSeconds();

    public byte getGpsQualityByte();

    public long getDorGpsSyncTime();
}
