package icecube.daq.splicer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.SelectableChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Stand-in for the splicer library (see README): reads each channel on its own thread, frames
 * the payloads by their leading length field (big-endian int, itself included), makes each a
 * <tt>Spliceable</tt> with the analysis' factory and appends it to the spliced list in time
 * order. An object is appended once every channel still open has one waiting; a channel at its
 * end holds no one back. The analysis is called after each append, with the splicer locked, so
 * it may call <tt>truncate</tt> and <tt>stop</tt>. When every channel has ended the splicer stops.
 */
public class SplicerImpl implements Splicer
{
    private static final Log log = LogFactory.getLog(SplicerImpl.class);

    private static final int STOPPED = 0;
    private static final int STARTED = 1;
    private static final int DISPOSED = 2;

    private final SplicedAnalysis analysis;
    private final List feeds = new ArrayList();
    private final List listeners = new ArrayList();
    private final List spliced = new ArrayList();
    private int state = STOPPED;
    /** Objects dropped by truncate since the last execute. */
    private int decrement;

    public SplicerImpl(SplicedAnalysis analysis)
    {
        this.analysis = analysis;
    }

    public synchronized void addSpliceableChannel(SelectableChannel channel) throws IOException
    {
        channel.configureBlocking(true);
        Feed feed = new Feed((ReadableByteChannel) channel);
        feeds.add(feed);
        if (state == STARTED) {
            feed.startThread();
        }
    }

    public synchronized void addSplicerListener(SplicerListener listener)
    {
        listeners.add(listener);
    }

    public synchronized void start()
    {
        if (state != STOPPED) {
            return;
        }
        state = STARTED;
        for (Iterator it = feeds.iterator(); it.hasNext(); ) {
            ((Feed) it.next()).startThread();
        }
    }

    public synchronized void stop()
    {
        if (state != STARTED) {
            return;
        }
        state = STOPPED;
        SplicerChangedEvent event = new SplicerChangedEvent(this);
        for (Iterator it = new ArrayList(listeners).iterator(); it.hasNext(); ) {
            ((SplicerListener) it.next()).stopped(event);
        }
    }

    public synchronized void dispose()
    {
        if (state == DISPOSED) {
            return;
        }
        state = DISPOSED;
        for (Iterator it = feeds.iterator(); it.hasNext(); ) {
            try {
                ((Feed) it.next()).channel.close();
            } catch (IOException ioe) {
                log.warn("Cannot close channel", ioe);
            }
        }
        SplicerChangedEvent event = new SplicerChangedEvent(this);
        for (Iterator it = new ArrayList(listeners).iterator(); it.hasNext(); ) {
            ((SplicerListener) it.next()).disposed(event);
        }
    }

    public synchronized void truncate(Spliceable spliceable)
    {
        int n = 0;
        while (n < spliced.size() && ((Spliceable) spliced.get(n)).compareSpliceable(spliceable) < 0) {
            n++;
        }
        spliced.subList(0, n).clear();
        decrement += n;
    }

    private synchronized boolean isDisposed()
    {
        return state == DISPOSED;
    }

    /** Queues an object read from a feed and splices; false once disposed. */
    private synchronized boolean add(Feed feed, Spliceable spliceable)
    {
        if (state == DISPOSED) {
            return false;
        }
        feed.waiting.add(spliceable);
        splice();
        return true;
    }

    /** Marks a feed ended; stops the splicer when every feed has ended and been spliced. */
    private synchronized void end(Feed feed)
    {
        feed.ended = true;
        splice();
        for (Iterator it = feeds.iterator(); it.hasNext(); ) {
            Feed f = (Feed) it.next();
            if (!f.ended || !f.waiting.isEmpty()) {
                return;
            }
        }
        stop();
    }

    /** Appends the earliest waiting object while no open feed is empty. */
    private void splice()
    {
        while (state == STARTED) {
            Feed first = null;
            for (Iterator it = feeds.iterator(); it.hasNext(); ) {
                Feed f = (Feed) it.next();
                if (f.waiting.isEmpty()) {
                    if (!f.ended) {
                        return;
                    }
                } else if (first == null || ((Spliceable) f.waiting.getFirst())
                           .compareSpliceable((Spliceable) first.waiting.getFirst()) < 0) {
                    first = f;
                }
            }
            if (first == null) {
                return;
            }
            spliced.add(first.waiting.removeFirst());
            int dropped = decrement;
            decrement = 0;
            analysis.execute(spliced, dropped);
        }
    }

    /** One channel, its reading thread and the objects read but not yet spliced. */
    private final class Feed implements Runnable
    {
        private final ReadableByteChannel channel;
        private final LinkedList waiting = new LinkedList();
        private boolean ended;
        private Thread thread;

        Feed(ReadableByteChannel channel)
        {
            this.channel = channel;
        }

        void startThread()
        {
            if (thread == null) {
                thread = new Thread(this, "Splicer reader " + feeds.indexOf(this));
                thread.start();
            }
        }

        public void run()
        {
            ByteBuffer lengthBuf = ByteBuffer.allocate(4);
            try {
                while (true) {
                    lengthBuf.clear();
                    if (!readFully(lengthBuf)) {
                        break;
                    }
                    int length = lengthBuf.getInt(0);
                    if (length < 4) {
                        throw new IOException("Bad payload length " + length);
                    }
                    ByteBuffer buf = ByteBuffer.allocate(length);
                    buf.putInt(length);
                    if (!readFully(buf)) {
                        log.warn("Channel ended inside a payload; the partial payload is dropped");
                        break;
                    }
                    buf.flip();
                    Spliceable spliceable = analysis.getFactory().createSpliceable(buf);
                    if (spliceable == null) {
                        log.warn("Skipped a payload the factory could not read");
                    } else if (!add(this, spliceable)) {
                        return;
                    }
                }
            } catch (IOException ioe) {
                if (isDisposed()) {
                    return;
                }
                log.error("Cannot read channel", ioe);
            }
            end(this);
        }

        /** Fills the buffer; false at the end of the channel. */
        private boolean readFully(ByteBuffer buf) throws IOException
        {
            while (buf.hasRemaining()) {
                if (channel.read(buf) < 0) {
                    return false;
                }
            }
            return true;
        }
    }
}
