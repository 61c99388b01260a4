/*
 * Runs TriggerAnalysis end to end: n sample triggers are written to a temporary file, a
 * TriggerGenerator thread sends them through an NIO pipe into a SplicerImpl, and the splicer hands
 * them to the analysis. An anonymous subclass records the list size and decrement of each execute
 * call. System.out is captured for the whole run, and only the lines starting with
 * "TriggerPayload" are kept. Shutdown is a chain: the splicer's stop leads to dispose, and dispose
 * sets the generator's finish flag, which is what lets the joined thread end.
 */
package icecube.daq.trigger.examples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import icecube.daq.splicer.Splicer;
import icecube.daq.splicer.SplicerAdapter;
import icecube.daq.splicer.SplicerChangedEvent;
import icecube.daq.splicer.SplicerImpl;
import icecube.daq.testutil.PayloadBytes;
import icecube.daq.testutil.TriggerStream;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.channels.Pipe;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * TriggerAnalysis spliced from a trigger stream file sent by a TriggerGenerator through a pipe,
 * wired and shut down as TriggerExample does.
 */
public class TriggerAnalysisTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** "size/decrement" of each execute call. */
    private final List calls = new ArrayList();

    /** Lines printed for the payloads. */
    private final List printed = new ArrayList();

    /** Sends n triggers of the sample stream and returns once the generator's thread ended. */
    private void run(int n, int cutoff, int stop) throws Exception
    {
        File file = folder.newFile("triggers.dat");
        PayloadBytes.write(file.getPath(), TriggerStream.triggers(n));

        TriggerAnalysis analysis = new TriggerAnalysis(cutoff, stop)
        {
            public synchronized void execute(List splicedObjects, int decrement)
            {
                // Recorded before super.execute, so each entry shows the list as it was handed in,
                // before the analysis cuts it.
                calls.add(splicedObjects.size() + "/" + decrement);
                super.execute(splicedObjects, decrement);
            }
        };
        final Splicer splicer = new SplicerImpl(analysis);
        analysis.setSplicer(splicer);
        final TriggerGenerator generator = new TriggerGenerator("Generator 0", 20, file.getPath());
        // The listener turns a stop into dispose and a dispose into setFinish(true); without it
        // the generator thread keeps running and the assertion after join fails.
        splicer.addSplicerListener(new SplicerAdapter()
        {
            public void stopped(SplicerChangedEvent event)
            {
                splicer.dispose();
            }

            public void disposed(SplicerChangedEvent event)
            {
                generator.setFinish(true);
            }
        });
        // The splicer reads the pipe's source end and the generator writes its sink end.
        Pipe pipe = Pipe.open();
        splicer.addSpliceableChannel(pipe.source());
        generator.setChannel(pipe.sink());
        Thread thread = new Thread(generator);

        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Autoflush is on so that printed lines reach the buffer without an explicit flush.
        System.setOut(new PrintStream(bytes, true));
        try {
            thread.start();
            splicer.start();
            generator.setGenerating(true);
            // The 10 s limit keeps a broken shutdown from hanging the test; a thread still alive
            // afterwards fails the assertion below.
            thread.join(10000);
        } finally {
            // Restored in finally so an interrupted join does not leave System.out redirected for
            // later tests.
            System.setOut(out);
        }
        assertFalse("generator finished", thread.isAlive());
        for (String line : bytes.toString().split("\n")) {
            if (line.startsWith("TriggerPayload")) {
                printed.add(line);
            }
        }
    }

    private static List expected(int n)
    {
        List lines = new ArrayList();
        for (int i = 0; i < n; i++) {
            lines.add("TriggerPayload(type=" + TriggerStream.type(i) + ", utc_time="
                      + TriggerStream.time(i) + ")");
        }
        return lines;
    }

    @Test
    public void printsTruncatesAndStopsAfterStopCount() throws Exception
    {
        run(10, 4, 7);
        // Only 7 of the 10 triggers are printed, because stop count 7 ends the run before the file
        // runs out.
        assertEquals(expected(7), printed);
        // at 4 the list is cut at its midpoint, and the next call is told the 2 dropped
        assertEquals(Arrays.asList("1/0", "2/0", "3/0", "4/0", "3/2", "4/0", "3/2"), calls);
    }

    @Test
    public void stopsAtEndOfShorterFile() throws Exception
    {
        // With 3 triggers, neither cutoff 10 nor stop 50 is reached, so the end of the file ends
        // the run and all 3 are printed.
        run(3, 10, 50);
        assertEquals(expected(3), printed);
    }
}
