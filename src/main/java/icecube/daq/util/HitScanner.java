/*
 * Prints the DOM id, time, source id and trigger type of each hit of payload type 1 found in a
 * payload file. process loads a payload and dispatches on its interface type: an event is reduced
 * to its trigger request, a trigger request is opened into its contained payloads, and each result
 * goes back through process, so hits nested in requests inside events are reached. processHit
 * filters and prints each hit, numbering the printed ones with count. main reads the file one
 * payload at a time until end of file or the first failure.
 */
package icecube.daq.util;

import icecube.daq.eventbuilder.IEventPayload;
import icecube.daq.payload.IPayload;
import icecube.daq.payload.MasterPayloadFactory;
import icecube.daq.payload.PayloadReader;
import icecube.daq.payload.splicer.Payload;
import icecube.daq.payload.splicer.PayloadFactory;
import icecube.daq.trigger.IHitPayload;
import icecube.daq.trigger.ITriggerRequestPayload;
import icecube.icebucket.logging.LoggingConsumer;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HitScanner
{
    /** Module logger. */
    private static final Log log = LogFactory.getLog(HitScanner.class);

    /**
     * Numbers printed hits from 0; hits rejected by the type check in processHit do not advance
     * it.
     */
    private int count;

    public HitScanner()
    {
        this.count = 0;
    }

    public void process(IPayload payload)
    {
        try {
            ((Payload) payload).loadPayload();
        } catch (Exception e) {
            //skip a payload that cannot be loaded
            log.error("Error loading payload", e);
            return;
        }

        switch (payload.getPayloadInterfaceType()) {
        case 3: // hit payload
            processHit((IHitPayload) payload);
            break;
        case 6: // trigger request payload

            Vector payloads = null;
            try {
                payloads = ((ITriggerRequestPayload) payload).getPayloads();
            } catch (Exception e) {
                //skip a request whose payloads cannot be had
                log.error("Error getting payloads", e);
                // Breaking here leaves the switch, so a request whose payload list cannot be
                // fetched is skipped whole, not in part.
                break;
            }

            Iterator payloadIter = payloads.iterator();
            while (payloadIter.hasNext()) {
                IPayload subPayload = (IPayload) payloadIter.next();
                process(subPayload);
            }
            break;
        case 9: // event payload
            // Only the event's trigger request is followed; its readout data is not scanned here.
            ITriggerRequestPayload trigger =
                ((IEventPayload) payload).getTriggerRequestPayload();
            process(trigger);
            break;
        default:
        }
    }

    private void processHit(IHitPayload payload)
    {
        int payloadType = payload.getPayloadType();
        // Hits of any other payload type return before printing, so they are neither shown nor
        // counted.
        if (1 != payloadType) return;

        String domId = payload.getDOMID().getDomIDAsString();
        long time = payload.getHitTimeUTC().getUTCTimeAsLong();
        // The hit's source id is what gets printed under the SPId label.
        int string = payload.getSourceID().getSourceID();

        int type = payload.getTriggerType();

        System.out.println("Hit " + count + ":");
        System.out.println("  DomId   = " + domId);
        System.out.println("  UTCtime = " + time);
        System.out.println("  SPId    = " + string);
        System.out.println("  Type    = " + type);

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
            log.error("Usage: HitScanner < file>");
            System.exit(-1);
        }

        HitScanner scanner = new HitScanner();

        PayloadReader reader = new PayloadReader(args[0]);
        try {
            reader.open();
        } catch (IOException e) {
            log.error("Error opening reader for file " + args[0]);
            return;
        }
        PayloadFactory factory =
            new MasterPayloadFactory();
        ByteBuffer buf = ByteBuffer.allocate(1024 * 1024);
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
            // A null payload, from end of file or any read or decode error, stops the loop;
            // nothing further is printed afterwards.
            if (payload == null) go = false;
            else {
                scanner.process(payload);
                count++;
            }
        }
    }
}
