package icecube.daq.payload;

import icecube.daq.payload.splicer.Payload;
import icecube.daq.payload.splicer.PayloadFactory;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.zip.DataFormatException;

/**
 * Stand-in for the DAQ payload library (see README): reads each payload of a file into a buffer
 * of the cache and makes the payload with the factory; its recycle() gives the buffer back if
 * the factory shares the cache.
 */
public class CachedPayloadReader extends PayloadReader
{
    private final PayloadFactory factory;
    private final IByteBufferCache cache;

    public CachedPayloadReader(String fileName, PayloadFactory factory, IByteBufferCache cache)
    {
        super(fileName);
        this.factory = factory;
        this.cache = cache;
    }

    /**
     * @throws java.io.EOFException at the end of the file
     */
    public Payload readNextPayload() throws IOException, DataFormatException
    {
        int length = readLength();
        ByteBuffer buf = cache.acquireBuffer(length);
        try {
            readBody(length, buf);
            return factory.createPayload(0, buf);
        } catch (IOException e) {
            cache.returnBuffer(buf);
            throw e;
        } catch (DataFormatException e) {
            cache.returnBuffer(buf);
            throw e;
        }
    }
}
