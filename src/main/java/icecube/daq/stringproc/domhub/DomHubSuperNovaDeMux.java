package icecube.daq.stringproc.domhub;

import icecube.daq.payload.IByteBufferCache;
import icecube.daq.payload.IDOMID;
import icecube.daq.payload.MasterPayloadFactory;
import icecube.daq.payload.impl.SuperNovaPayloadFactory;
import icecube.daq.payload.impl.SuperNovaRecord;
import icecube.daq.payload.splicer.Payload;
import icecube.daq.payload.splicer.PayloadFactory;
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
 * Class DomHubSuperNovaDeMux is a class used by DomHubTailer to parse a DOM Hub packet
 * and extract DOM records.  In this case, the Demultiplexer is for DomHubPacket Format Type
 * 5 - Supernova Records
 * 
 * This class will parse the packet into individual SuperNova records 
 * and their domid and create a legal SupernovaPayload as the resultant spliceable.
 *
 * @see icecube.daq.stringproc.domhub.DomHubTailer
 * @see DomHubPacket
 * @see DomHubDeMuxer
 * @see icecube.daq.payload.impl.SupernovaPayload
 */

public class DomHubSuperNovaDeMux implements IDomHubDeMuxer {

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
    private PayloadFactory         mtPayloadFactory = null;

    private static Log mtLog = LogFactory.getLog(DomHubSuperNovaDeMux.class);

    /**
     * Factory 16 is kept as a plain PayloadFactory here. next() casts it to
     * SuperNovaPayloadFactory.
     */
    public DomHubSuperNovaDeMux(ByteBuffer tMuxedPacketBuffer, IByteBufferCache tCache, 
                          MasterPayloadFactory tFactory,
                          ITCalEngine tITCalEngine)
    {
        mtMasterPayloadFactory   = tFactory;
        mtPayloadFactory         = tFactory.getPayloadFactory(16);
        mtIByteBufferCache       = tCache;
        mtDomDataByB             = tMuxedPacketBuffer;
        mtDomDataByB.order(ByteOrder.BIG_ENDIAN);
        miDomDataLimit           = mtDomDataByB.limit();
        // packet layout: length +0..4, format id +4..8, domid +8..16, records from +16
        miPacketLength           = mtDomDataByB.getInt(0);
        // The int field is narrowed to its low 16 bits.
        msiPacketFormatID        = (short)mtDomDataByB.getInt(4);
        mlPacketDomID            = mtDomDataByB.getLong(8);
        miPacketCurrentPosition  = 16;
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
    

    public boolean hasNext()
    {
	// Bounded by the length field in the packet header, not by the buffer limit.
	return (miPacketCurrentPosition < miPacketLength);
    }


    /**
     * The position advances when next() built a buffer, or when bForceNext is set. If next()
     * returns null and the call is not forced, the same block is attempted again. If the buffer
     * was built but createPayload fails, the position still advances and null is returned.
     */
    public Spliceable getNextSpliceable(boolean bForceNext) throws Exception
    {
	Spliceable   tSpliceable = null;
        int          iRecordLength = 0;        

        if(!hasNext())
        {
	    String sMessage = "Error: Tried to access past end of muxed packet";
            mtLog.error(sMessage);
            throw new Exception(sMessage); // better exception type here?
        }


	/** peek into muxed packet to find first record length **/
        /** this is needed for later record advances         **/
        try
	{
            // The block length is read up front because next() does not report how many bytes it
            // consumed.
            iRecordLength = SuperNovaRecord.readBlockLength(miPacketCurrentPosition,
                                                            mtDomDataByB);
        }
        catch (Exception tException)
        {
	    mtLog.error(
	            "Exception caught during getNextSpliceable() while reading SuperNovaRecord Length: "
        	    + "exception=" + tException
	    );
	    throw tException;
        };

        // A non-positive length would stall the position. A length past the limit would run beyond
        // the buffer.
        if((iRecordLength <= 0) ||
           (iRecordLength > miDomDataLimit - miPacketCurrentPosition))
        {
            String sMessage = "Invalid SuperNovaRecord length " + iRecordLength
                + " at position " + miPacketCurrentPosition;
            mtLog.error(sMessage);
            throw new Exception(sMessage);
        }


        ByteBuffer tNewPayloadBuffer = next();
        if(tNewPayloadBuffer != null)
        {
            tSpliceable = createPayload(tNewPayloadBuffer);
        }

        if(bForceNext || (tNewPayloadBuffer != null))
        {
            //advance packet buffer to next record...
            miPacketCurrentPosition += iRecordLength;
        }

        return tSpliceable;
    }


    /**
     * Factory errors are logged and give null instead of propagating.
     */
    protected Payload createPayload(ByteBuffer tBuffer)
    {
	Payload tPayload = null;
	try
	{
            tPayload = mtPayloadFactory.createPayload(0, tBuffer);
        }
        catch (IOException tException) 
          {
	      String sMsg = "Error occured during createPayload(): exception="
	          + tException;
              mtLog.error(sMsg);
          }
          catch (DataFormatException tException) 
            {
	        String sMsg = "Error occured during createPayload(): exception="
	            + tException;
                mtLog.error(sMsg);
            }

        return tPayload;
    }


    /**
     * Builds the formatted record at the current position without moving it. An IOException is
     * logged and gives null.
     */
    protected ByteBuffer next() throws Exception
    {
        ByteBuffer  tNewBuffer  = null;

	try 
	{
            // If factory 16 is not a SuperNovaPayloadFactory, this cast throws ClassCastException
            // before any record is formatted.
            SuperNovaPayloadFactory tSuperNovaFactory = (SuperNovaPayloadFactory)mtPayloadFactory;
            tNewBuffer = SuperNovaPayloadFactory.createFormattedBufferFromDomHubRecord(
                                 mtIByteBufferCache,
                                 mtDomId,
                                 miPacketCurrentPosition,
                                 mtDomDataByB,
                                 mtITCalEngine);
        }
        catch (IOException tException) 
	{
	      mtLog.error( "IOException occurred during next()");
        }


	return tNewBuffer;
    }

}
