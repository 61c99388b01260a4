package icecube.daq.eventbuilder.impl;

import icecube.daq.eventbuilder.IEventPayload;
import icecube.daq.payload.IByteBufferCache;
import icecube.daq.payload.ISourceID;
import icecube.daq.payload.IUTCTime;
import icecube.daq.payload.MasterPayloadFactory;
import icecube.daq.payload.impl.SourceID4B;
import icecube.daq.payload.impl.UTCTime8B;
import icecube.daq.payload.splicer.Payload;
import icecube.daq.trigger.ITriggerRequestPayload;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Vector;
import java.util.zip.DataFormatException;

/**
 * Stand-in for the DAQ payload library (see README): an event (payload type 13). Body:
 * int uid, int source id, long first UTC, long last UTC, int run number, one nested type-9
 * trigger request, int count N, then N nested type-12 readouts.
 */
public class EventPayload extends Payload implements IEventPayload
{
    public static final int OFFSET_SOURCEID = 20;
    public static final int OFFSET_FIRSTTIME = 24;
    public static final int OFFSET_LASTTIME = 32;
    public static final int OFFSET_RUNNUMBER = 40;
    public static final int OFFSET_TRIGGERREQUEST = 44;

    private ITriggerRequestPayload triggerRequest;
    private Vector readouts;

    public EventPayload(int offset, ByteBuffer buf, IByteBufferCache cache)
    {
        super(offset, buf, cache);
    }

    /** 9: an event. */
    public int getPayloadInterfaceType()
    {
        return 9;
    }

    /**
     * Decodes the nested trigger request and readouts once; the factory calls it.
     *
     * @throws DataFormatException if the payload after the run number is no trigger request
     */
    public void loadPayload() throws IOException, DataFormatException
    {
        if (readouts != null) {
            return;
        }
        int offset = mioffset + OFFSET_TRIGGERREQUEST;
        Payload request = MasterPayloadFactory.createNestedPayload(offset, mtbuffer);
        if (!(request instanceof ITriggerRequestPayload)) {
            throw new DataFormatException("Event holds payload type " +
                                          request.getPayloadType() + " for its trigger request");
        }
        offset += request.getPayloadLength();
        triggerRequest = (ITriggerRequestPayload) request;
        readouts = MasterPayloadFactory.createNestedPayloads(offset + 4, mtbuffer,
                                                             mtbuffer.getInt(offset));
    }

    public int getRunNumber()
    {
        return mtbuffer.getInt(mioffset + OFFSET_RUNNUMBER);
    }

    public ISourceID getSourceID()
    {
        return new SourceID4B(mtbuffer.getInt(mioffset + OFFSET_SOURCEID));
    }

    public IUTCTime getFirstTimeUTC()
    {
        return new UTCTime8B(mtbuffer.getLong(mioffset + OFFSET_FIRSTTIME));
    }

    public IUTCTime getLastTimeUTC()
    {
        return new UTCTime8B(mtbuffer.getLong(mioffset + OFFSET_LASTTIME));
    }

    public ITriggerRequestPayload getTriggerRequestPayload()
    {
        return triggerRequest;
    }

    public Vector getReadoutDataPayloads()
    {
        return readouts;
    }
}
