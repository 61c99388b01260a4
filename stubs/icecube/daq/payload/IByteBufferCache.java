package icecube.daq.payload;

import java.nio.ByteBuffer;

/**
 * Stand-in for the DAQ payload library (see README): hands out and takes back byte buffers.
 */
public interface IByteBufferCache
{
    ByteBuffer acquireBuffer(int length);

    void returnBuffer(ByteBuffer buffer);
}
