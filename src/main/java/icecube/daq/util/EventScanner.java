/*
 * Reads payloads from a file and prints a summary of each event, handing the event's parts on to
 * two helper scanners. main feeds each payload to process, which loads it and dispatches on its
 * interface type: trigger requests go to triggerScanner, hit and readout data go to
 * hitDataScanner, and events go to processEvent. processEvent prints the event header, then sends
 * its trigger request and each readout payload back through process, so every nested payload is
 * loaded and dispatched the same way. Other interface types are dropped without output.
 */
package icecube.daq.util;

import icecube.daq.eventbuilder.IEventPayload;
import icecube.daq.payload.IPayload;
import icecube.daq.payload.MasterPayloadFactory;
import icecube.daq.payload.PayloadReader;
import icecube.daq.payload.splicer.Payload;
import icecube.daq.payload.splicer.PayloadFactory;
import icecube.icebucket.logging.LoggingConsumer;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Counts and lists event components
 */
public class EventScanner
{
    /** Module logger. */
    private static final Log log = LogFactory.getLog(EventScanner.class);

    /**
     * Number of events printed so far; it labels each event and rises only in processEvent, so
     * hits and trigger requests do not advance it.
     */
    private int count;
    private HitDataScanner hitDataScanner;
    private TriggerScanner triggerScanner;

    /**
     * Create an event scanner.
     */
    public EventScanner()
    {
        count = 0;

        // Both helpers live as long as the scanner, so any state they keep builds up across every
        // payload passed in.
        hitDataScanner = new HitDataScanner();
        triggerScanner = new TriggerScanner();
    }

    /**
     * Process a payload.
     *
     * @param payload payload to scan
     */
    public void process(IPayload payload)
    {
        // The payload is loaded before its type is read. A payload that fails to load is logged and
        // skipped.
        try {
            ((Payload) payload).loadPayload();
        } catch (Exception e) {
            //skip a payload that cannot be loaded
            log.error("Error loading payload", e);
            return;
        }

        switch (payload.getPayloadInterfaceType()) {
        case 6: // trigger request payload
            triggerScanner.process(payload);
            break;
        case 9: // event payload
            processEvent((IEventPayload) payload);
            break;
        case 4: // hit data payload
            hitDataScanner.process(payload);
            break;
        case 8: // readout data payload
            hitDataScanner.process(payload);
            break;
        default:
        }
    }

    private void processEvent(IEventPayload event)
    {
        int run = event.getRunNumber();
        int size = event.getPayloadLength();
        int source = event.getSourceID().getSourceID();
        long time1 = event.getFirstTimeUTC().getUTCTimeAsLong();
        long time2 = event.getLastTimeUTC().getUTCTimeAsLong();

        System.out.println("Event " + count + ":");
        System.out.println("  Run    = " + run);
        System.out.println("  Size   = " + size);
        System.out.println("  Source = " + source);
        System.out.println("  Times  = " + time1 + " to " + time2);

        // The trigger request and each readout go through process rather than straight to a
        // helper, so each is loaded and dispatched by its own interface type first.
        process(event.getTriggerRequestPayload());
        Iterator readoutIter = event.getReadoutDataPayloads().iterator();
        while (readoutIter.hasNext()) {
            IPayload readout = (IPayload) readoutIter.next();
            process(readout);
        }
        // The count rises only after the nested parts are handled, so the first event is printed
        // as Event 0.
        count++;
    }

    /**
     * main.
     *
     * @param args command-line arguments.
     */
    public static void main(String[] args)
    {
        LoggingConsumer.installDefault();

        if (1 != args.length) {
            log.error("Usage: EventScanner < file>");
            System.exit(-1);
        }

        EventScanner scanner = new EventScanner();


        PayloadReader reader = new PayloadReader(args[0]);
        try {
            reader.open();
        } catch (IOException e) {
            log.error("Error opening reader for file " + args[0]);
            return;
        }
        PayloadFactory factory = new MasterPayloadFactory();
        // One 1 MiB (1,048,576 byte) buffer is reused; clear at the top of each pass resets its
        // position and limit before the next payload is read into it.
        ByteBuffer buf = ByteBuffer.allocate(1024*1024);
        boolean go = true;
        int count = 0;
        while (go) {
            buf.clear();
            Payload payload = null;
            try {
                reader.readNextPayload(buf);
                payload = (Payload) factory.createPayload(0, buf);
            } catch (EOFException eof) {
                log.info("Reached EOF after " + count + " payloads");
            } catch (Exception e) {
                log.error("Error creating payload");
                payload = null;
            }
            // A null payload ends the loop, so end of file and any read or decode failure both
            // stop the scan; the local count logged at EOF counts only top-level payloads.
            if (payload == null) go = false;
            else {
                scanner.process(payload);
                count++;
            }
        }
    }
}
