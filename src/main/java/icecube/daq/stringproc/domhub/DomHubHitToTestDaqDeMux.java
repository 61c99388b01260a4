package icecube.daq.stringproc.domhub;

import icecube.daq.payload.IByteBufferCache;
import icecube.daq.payload.IDOMID;
import icecube.daq.payload.IUTCTime;
import icecube.daq.payload.MasterPayloadFactory;
import icecube.daq.payload.impl.DomHitEngineeringFormatPayload;
import icecube.daq.payload.impl.DomHitEngineeringFormatPayloadFactory;
import icecube.daq.payload.impl.DomHitEngineeringFormatRecord;
import icecube.daq.splicer.Spliceable;
import icecube.daq.stringproc.tcal.ITCalEngine;
import icecube.daq.trigger.impl.DOMID8B;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.DataFormatException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Class DomHubHitToTestDAQDeMux is a class used by DomHubDeMuxer to parse a DOM Hub packet
 * and extract DOM records.  In this case, the Demultiplexer is for dom-hit-data records.
 * 
 * This class will parse the packet into individual hit records 
 * and their domid and create a legal DomHitEngineeringFormatPayload as the resultant
 * spliceable "hit".
 * It will also TimeCal the hit.
 *
 * @see DomHubPacket
 * @see DomHubDeMuxer
 * @see DomHitEngineeringFormatPayload
 */

public class DomHubHitToTestDaqDeMux implements IDomHubDeMuxer {
    // DOM Hub Packet Format
	public static final int    TDAQ_LEN_OFFSET                = 0;         // +0..4
	/**
	 * Output record header, 32 bytes: length +0..4, format id +4..8, domid +8..16, reserved
	 * +16..24, UTC time +24..32, then the raw hit record.
	 */
	public static final int    TDAQ_FORMATID_OFFSET           = 4;         // +4..8
	public static final int    TDAQ_RESERVED_OFFSET           = 16; // +16..24
	public static final int    TDAQ_DOMID_OFFSET              = 8;  // +8 ..(16)
	public static final int    TDAQ_UTCTIME_OFFSET            = 24; //+24..32
	public static final int    TDAQ_DATA_START_OFFSET         = 32;
    public static final short  TDAQ_DATA_START_OFFSET_SHORT   = 32;

    // data within an individual packet
    private static final int   TDAQ_TCAL_DOMID_OFFSET = 0;  // +0..8
    private static final int   TDAQ_TCAL_DATA_START_OFFSET = 8; // +8...

    private ByteBuffer mtDomDataByB   = null; // byte buffer data
    private int            miDomDataLimit;
    private int            miPacketLength;        // length of packet = first int of
    // byte array
    private short          msiPacketFormatID;  // format ID
    private long          mlPacketDomID;      // domid of dom originating this packet
    private IDOMID        mtDomId = null;
    private int            miPacketCurrentPosition; // index of "current" onboard record

    private ITCalEngine              mtITCalEngine = null;

    private IByteBufferCache       mtIByteBufferCache = null;
    private MasterPayloadFactory   mtMasterPayloadFactory = null;
    private DomHitEngineeringFormatPayloadFactory mtDomHitEngineeringFormatPayloadFactory = null;

    private static Log mtLog = LogFactory.getLog(DomHubHitToTestDaqDeMux.class);

    /**
     * A copied record whose payload could not be built is kept here and retried on the next call,
     * unless the caller forces past it.
     */
    private ByteBuffer mtHoldBuffer = null;
    private long      mlHoldPosition = -1;
    private boolean mbHoldingRecord = false;

    /**
     * Factory 3 must be a DomHitEngineeringFormatPayloadFactory, or the cast throws
     * ClassCastException. Records begin at +16, right after the packet domid.
     */
    public DomHubHitToTestDaqDeMux(ByteBuffer tMuxedPacketBuffer, IByteBufferCache tCache,
                                   MasterPayloadFactory tFactory, 
                                   ITCalEngine tITCalEngine)
    {
        mtMasterPayloadFactory = tFactory;
        mtDomHitEngineeringFormatPayloadFactory = 
            (DomHitEngineeringFormatPayloadFactory)
            tFactory.getPayloadFactory(3);
        mtIByteBufferCache = tCache;
        mtDomDataByB    = tMuxedPacketBuffer;
        mtDomDataByB.order(ByteOrder.BIG_ENDIAN);
        miDomDataLimit = mtDomDataByB.limit();
        miPacketLength = mtDomDataByB.getInt(TDAQ_LEN_OFFSET);
        // The int field is narrowed to its low 16 bits.
        msiPacketFormatID = (short)mtDomDataByB.getInt(TDAQ_FORMATID_OFFSET);
        mlPacketDomID = mtDomDataByB.getLong(TDAQ_DOMID_OFFSET);
        // records in the muxed packet start right after the dom id
        miPacketCurrentPosition = 16;
        mtDomId  = new DOMID8B(mlPacketDomID);

        mtITCalEngine = tITCalEngine;
    }

    public IDOMID getDomId()
    {
	return mtDomId;
    }

    
    public void recycle()
    {
	if((mtIByteBufferCache != null) && (mtDomDataByB != null))
        {
            mtIByteBufferCache.returnBuffer(mtDomDataByB);
	    mtDomDataByB = null;
        }
    }
    

    /**
     * Stays true while a record is held, even once the position has reached the packet length.
     * This lets the held record be retried after the last copy.
     */
    public boolean hasNext()
    {

        if(mbHoldingRecord)
        {
	    return true;
        }
        
	return (miPacketCurrentPosition < miPacketLength);
    }

    /**
     * Returns null when the payload could not be built. next() has already advanced past the
     * record, so holding the copy is the only way to retry it. With bForceNext true, the copy goes
     * back to the cache and the record is skipped. With false it is retried on the next call, so
     * repeated calls with false keep retrying the same record.
     */
    public Spliceable getNextSpliceable(boolean bForceNext) throws Exception
    {

	Spliceable   tSpliceable = null;
        if(!hasNext())
        {
	    String sMessage = "Error: Tried to access past end of muxed packet";
            mtLog.error(sMessage);
            throw new Exception(sMessage); // better exception type here?
        }
	ByteBuffer tWorkingRecordBuffer = null;
        if(mbHoldingRecord)
        {
            // unwind and attempt to process previously read buffer
            tWorkingRecordBuffer = mtHoldBuffer;
            mtHoldBuffer = null;
            mbHoldingRecord = false;
        }
        else
        {
            mlHoldPosition = miPacketCurrentPosition; // save right here in case we need this later

            tWorkingRecordBuffer = next();
            // next() returns null only when the cache gives no buffer. That happens before the
            // position advances, so the same record is read again next time.
            if(tWorkingRecordBuffer == null)
            {
                // something TERRIBLE happened, something is really wrong here for sure.
                String sMessage = "DomHubHitToTestDaqDeMux: unexpected end of stream";
                mtLog.error(sMessage);
                throw new Exception(sMessage);
            }
        }

        tSpliceable = createPayload(tWorkingRecordBuffer);
        if(tSpliceable == null)
        {
            // either recycle or hold onto buffer as hinted by the value of bForceNext
            if(bForceNext)
            {
               // recycle, drop on the floor
               mtHoldBuffer = null;
               mbHoldingRecord = false;

               mtIByteBufferCache.returnBuffer(tWorkingRecordBuffer);
               tWorkingRecordBuffer = null;
            }
            else
            {
               // hold buffer and try again
               mtHoldBuffer = tWorkingRecordBuffer;
               mbHoldingRecord = true;

               tWorkingRecordBuffer = null;
            }
        }
        else
        {
            // got a legit payload, clear any held buffer
            mtHoldBuffer = null;
            mbHoldingRecord = false;
            tWorkingRecordBuffer = null;
        }
    
	return tSpliceable;
    }


    /**
     * Calibration writes the UTC time into the copy first. A hit that cannot be time-calibrated
     * never reaches the factory. Factory errors are logged and give null.
     */
    protected DomHitEngineeringFormatPayload createPayload(ByteBuffer tBuffer)
    {
	DomHitEngineeringFormatPayload tPayload = null;
        // DomHitEngineeringFormatPayload needs the absolute offset into the buffer,
	// not simply the 'position'
	boolean bCalibrated = timeCalibrateTestDaqHit(mtDomId, mtITCalEngine, 0, tBuffer);
        if (bCalibrated) {

            try {
	    tPayload = (DomHitEngineeringFormatPayload)
	        mtDomHitEngineeringFormatPayloadFactory.createPayload(0, tBuffer);
            } catch(IOException tException)
            {
                mtLog.error("IOException occurred during createPayload()");
            } catch(DataFormatException tException)
              {
                mtLog.error("DataFormatException occurred during createPayload()");
              }
        }

	return tPayload;
    }


    /**
     * Copies one record into a cache buffer behind a new 32-byte header. The record's leading
     * short is its length, including itself. Example: a length of 50 at position 16 gives an
     * 82-byte buffer, and the next record is read at 66.
     */
    protected ByteBuffer next() throws Exception
    {
        ByteBuffer  tTargetByBuf  = null;
        
        //extract length of current hit first
        mtDomDataByB.position(miPacketCurrentPosition);
        short siRecLengthBytes = mtDomDataByB.getShort(miPacketCurrentPosition);

        // Zero or negative lengths would never advance the position. Lengths past the limit would
        // read beyond the buffer.
        if((siRecLengthBytes <= 0) ||
           (siRecLengthBytes > miDomDataLimit - miPacketCurrentPosition))
        {
            String sMessage = "DomHubHitToTestDaqDeMux: invalid record length " + siRecLengthBytes
                + " at position " + miPacketCurrentPosition;
            mtLog.error(sMessage);
            throw new Exception(sMessage);
        }
        
        // The narrowed limit makes the bulk put copy exactly one record. It is put back to the
        // full limit before the copy is returned.
        mtDomDataByB.limit(miPacketCurrentPosition + siRecLengthBytes);
        
        // put in same order of fields as construction in DomHitEngineeringFormatPayloadFactory
        // constructor
        
        int iExtraBytesToAllocate = TDAQ_DATA_START_OFFSET;
        int iTotalNewRecordLength = siRecLengthBytes + iExtraBytesToAllocate;
        

        tTargetByBuf = mtIByteBufferCache.acquireBuffer(iTotalNewRecordLength);
        if(tTargetByBuf == null)
        {
            mtLog.warn("Unable to acquire buffer for next(), returning null. Check this condition.");
            return null;
        }

        tTargetByBuf.position(0);
        tTargetByBuf.limit(iTotalNewRecordLength);


        // The stored length covers the 32 header bytes plus the record.
        tTargetByBuf.putInt(0, iTotalNewRecordLength);

        // The short format id is sign-extended to an int.
        tTargetByBuf.putInt(TDAQ_FORMATID_OFFSET, msiPacketFormatID);

        tTargetByBuf.putLong(TDAQ_DOMID_OFFSET, mlPacketDomID);

        tTargetByBuf.putLong(TDAQ_RESERVED_OFFSET, (long)0);
        // The time stays -1 here; timeCalibrateTestDaqHit overwrites it only when calibration
        // succeeds.
        tTargetByBuf.putLong(TDAQ_UTCTIME_OFFSET, (long)-1);


        // just bulk transfer the rest w/o further analysis (done later if necessary)
        tTargetByBuf.position(TDAQ_DATA_START_OFFSET);
	// Copies from the source position to its narrowed limit and advances the source position. The
	// data lands at +32.
	tTargetByBuf.put(mtDomDataByB);

        // update offset into muxed packet for subsequent read/analysis
        miPacketCurrentPosition += siRecLengthBytes;

        // set output buffer for consumer
        tTargetByBuf.position(0);

        // reset input buffer limit
        // this is a transient state, the buffer will be of shorter 'effective length'
	// once this method is first called, thereafter it will be the maximal length which
        // is set in the constructor
	mtDomDataByB.limit(miDomDataLimit);

	return tTargetByBuf;
    }

    /**
     * The dom clock is read from the hit data starting at iOffset + 32. Returns false when that
     * read fails or when the engine gives no UTC time for this domid and clock. The second case is
     * logged only at info level.
     */
    public static boolean timeCalibrateTestDaqHit( IDOMID tDomId, ITCalEngine tTCalEngine,
                                                   int iOffset,
                                                   ByteBuffer tBuffer )
    {
        boolean bCalibrationOK = false;
        long lDomClock = -1L;
        try
        {
            lDomClock = DomHitEngineeringFormatRecord.extractDomClockValue( iOffset + TDAQ_DATA_START_OFFSET,
                                                                            tBuffer );
        }
        catch( IOException tException )
          {
              mtLog.error( 
                  "IOException occurred while extracting dom-clock from demuxed hit record" 
              );
              return false;
          }
        IUTCTime tTime = tTCalEngine.translateDomClockToIUTCTime(tDomId, lDomClock);
        if (tTime != null) {
            long lUTCTime = tTime.getUTCTimeAsLong();
            DomHitEngineeringFormatPayload.writeUTCTime( lUTCTime,
							 // assume write against begining of dom-hit-data
							 // in buffer
							 iOffset,
							 tBuffer );
            bCalibrationOK = true;
        } else
            {
                mtLog.info( "HIT: failed-tcal domid=" + tDomId.getDomIDAsString() + " dom-clock=" + lDomClock );
            }
        return bCalibrationOK;
    }

}
