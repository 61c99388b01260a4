package icecube.daq.payload;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the DAQ payload library (see README): a pool of byte buffers. A returned buffer
 * is handed out again to a request it is large enough for.
 */
public class ByteBufferCache implements IByteBufferCache
{
    private final int granularity;
    private final List free = new ArrayList();
    private int outstanding;

    public ByteBufferCache(int granularity)
    {
        this.granularity = (granularity > 0) ? granularity : 1;
    }

    public synchronized ByteBuffer acquireBuffer(int length)
    {
        ByteBuffer buf = null;
        for (int i = 0; i < free.size(); i++) {
            ByteBuffer candidate = (ByteBuffer) free.get(i);
            if (candidate.capacity() >= length) {
                buf = (ByteBuffer) free.remove(i);
                break;
            }
        }
        if (buf == null) {
            int size = ((length + granularity - 1) / granularity) * granularity;
            buf = ByteBuffer.allocate(Math.max(size, length));
        }
        buf.clear();
        buf.limit(length);
        outstanding++;
        return buf;
    }

    public synchronized void returnBuffer(ByteBuffer buffer)
    {
        if (buffer == null) {
            return;
        }
        outstanding--;
        free.add(buffer);
    }

    /** Number of buffers handed out and not yet returned. */
    public synchronized int getOutstanding()
    {
        return outstanding;
    }
}
