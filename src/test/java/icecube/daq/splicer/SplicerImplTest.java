/*
 * Feeds two pipes into a SplicerImpl and checks that the analysis sees payloads in time order,
 * that an open channel with nothing waiting holds the merge back, that a closed channel does not,
 * that the splicer reports stopped once every channel has closed, and that dispose closes the
 * channels. The analysis appends the time of the last element of the list on each execute call to
 * a synchronized list, which the test thread polls while execute adds to it.
 */
package icecube.daq.splicer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import icecube.daq.payload.IPayload;
import icecube.daq.payload.splicer.Payload;

import java.nio.ByteBuffer;
import java.nio.channels.Pipe;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The splicer's merge of two channels of payload envelopes in time order.
 */
public class SplicerImplTest
{
    /** Times of the objects appended, one per execute call. */
    private final List appended = Collections.synchronizedList(new ArrayList());

    private final SplicedAnalysis analysis = new SplicedAnalysis()
    {
        public SpliceableFactory getFactory()
        {
            // Each buffer becomes a bare Payload of interface type 0, which is enough for the
            // splicer to read its time.
            return buf -> new Payload(0, buf, null)
            {
                public int getPayloadInterfaceType()
                {
                    return 0;
                }
            };
        }

        public void execute(List list, int decrement)
        {
            // Only the last element is recorded, so there is one time per execute call.
            IPayload last = (IPayload) list.get(list.size() - 1);
            appended.add(last.getPayloadTimeUTC().getUTCTimeAsLong());
        }
    };

    /** Writes one 16-byte envelope per time. */
    private static void send(Pipe pipe, long... times) throws Exception
    {
        ByteBuffer buf = ByteBuffer.allocate(16 * times.length);
        for (long time : times) {
            // Each envelope is its length 16, type 2 and the time; the length covers the whole
            // envelope.
            buf.putInt(16).putInt(2).putLong(time);
        }
        buf.flip();
        while (buf.hasRemaining()) {
            pipe.sink().write(buf);
        }
    }

    private void awaitAppended(int n) throws Exception
    {
        // Waits at most 250 × 20 ms = 5 s, then returns so the assertions can report what arrived.
        for (int i = 0; i < 250 && appended.size() < n; i++) {
            Thread.sleep(20);
        }
    }

    @Test
    public void mergesTwoChannelsInTimeOrder() throws Exception
    {
        final CountDownLatch stopped = new CountDownLatch(1);
        final CountDownLatch disposed = new CountDownLatch(1);
        SplicerImpl splicer = new SplicerImpl(analysis);
        splicer.addSplicerListener(new SplicerAdapter()
        {
            public void stopped(SplicerChangedEvent event)
            {
                stopped.countDown();
            }

            public void disposed(SplicerChangedEvent event)
            {
                disposed.countDown();
            }
        });
        Pipe a = Pipe.open();
        Pipe b = Pipe.open();
        splicer.addSpliceableChannel(a.source());
        splicer.addSpliceableChannel(b.source());
        splicer.start();

        send(a, 10, 40, 90);
        Thread.sleep(200);
        // Channel b is open but empty, so even 10 is held back.
        assertTrue("an open channel with nothing waiting holds the others", appended.isEmpty());

        send(b, 20, 30, 70);
        // Closing b frees 90 as well, though a is still open: 90 is the last thing waiting and no
        // channel that could send earlier remains.
        b.sink().close();
        awaitAppended(6);
        assertEquals("a closed channel holds no one back",
                     Arrays.asList(10L, 20L, 30L, 40L, 70L, 90L), appended);
        assertEquals("not stopped while a channel is open", 1, stopped.getCount());

        send(a, 95);
        a.sink().close();
        // With both channels closed the splicer stops, after passing 95 on.
        assertTrue(stopped.await(5, TimeUnit.SECONDS));
        assertEquals(95L, appended.get(6));

        splicer.dispose();
        assertTrue(disposed.await(5, TimeUnit.SECONDS));
        // dispose closes the source ends of both pipes.
        assertTrue(!a.source().isOpen() && !b.source().isOpen());
    }
}
