/*
 * Counts and prints engineering-format hits found in a payload file, tallying four hit-type
 * counters per DOM and the time span covered. process loads a payload and walks down from events
 * to their readout payloads and from readouts to their data payloads, calling itself at each level
 * until it reaches hit data, which processHit passes on only for engineering-format hits.
 * processEngFmtHit reads the hit record, updates firstTime, lastTime and the per-DOM counters, and
 * prints the decoded record while dump is set. main drives this over a file, then prints
 * getRunningTime and dumpDomHits, which read the state those calls built up.
 */
package icecube.daq.util;

import icecube.daq.eventbuilder.IEventPayload;
import icecube.daq.eventbuilder.IReadoutDataPayload;
import icecube.daq.payload.IPayload;
import icecube.daq.payload.IUTCTime;
import icecube.daq.payload.MasterPayloadFactory;
import icecube.daq.payload.PayloadReader;
import icecube.daq.payload.impl.DomHitEngineeringFormatRecord;
import icecube.daq.payload.splicer.Payload;
import icecube.daq.payload.splicer.PayloadFactory;
import icecube.daq.trigger.IHitDataPayload;
import icecube.daq.trigger.impl.EngineeringFormatHitDataPayload;
import icecube.icebucket.logging.LoggingConsumer;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HitDataScanner
{
    /** Module logger. */
    private static final Log log = LogFactory.getLog(HitDataScanner.class);

    /**
     * Set true by the constructor and changed nowhere in this class, so every engineering hit is
     * printed in full.
     */
    private boolean dump;
    private int count;
    /**
     * Maps each DOM id string, as the hit reports it, to an int[4] whose slot n counts that DOM's
     * hits whose trigger mode has low two bits equal to n.
     */
    private Map domHits;

    private IUTCTime firstTime = null;
    private IUTCTime lastTime;

    public HitDataScanner()
    {
        this.dump = true;
        this.count = 0;
        this.domHits = new HashMap();
    }

    /**
     * This is the span between the first and the last processed hit, in nanoseconds; 0 without
     * hits.
     */
    public double getRunningTime()
    {
        // lastTime is assigned in the same step as firstTime, so it is non-null past this check;
        // the span is last-seen minus first-seen in processing order, not the largest time minus
        // the smallest.
        if (null == firstTime) return 0.0;
        return lastTime.timeDiff_ns(firstTime);
    }

    public void dumpDomHits()
    {
        // getInstance loads the default geometry on first use; ids missing from it print with
        // string and position -1.
        DomRegistry domRegistry = DomRegistry.getInstance();
        System.out.println("Dom hit counts:");
        // domHits is a HashMap, so DOMs are listed in no set order.
        Iterator iter = domHits.keySet().iterator();
        while (iter.hasNext()) {
            String domId = (String) iter.next();
            int[] counterList = (int[]) domHits.get(domId);
            System.out.println("  " + domRegistry.getString(domId) + " " +
                               domRegistry.getPosition(domId) + " " + domId +
                               ": " + counterList[0] + "\t" +
                               counterList[1] + "\t" + counterList[2] + "\t" +
                               counterList[3]);
        }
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
        case 4: // hit data payload
            processHit((IHitDataPayload) payload);
            break;
        case 9: // event payload
            // Each nested payload goes back through process so it is loaded and dispatched by its
            // own type; an event reaches its hits in two steps, event to readouts, then readouts
            // to data payloads.
            Iterator readoutIter = ((IEventPayload) payload).getReadoutDataPayloads().iterator();
            while (readoutIter.hasNext()) {
                IPayload readout = (IPayload) readoutIter.next();
                process(readout);
            }
            break;
        case 8: // readout data payload
            Iterator hitIter = ((IReadoutDataPayload) payload).getDataPayloads().iterator();
            while (hitIter.hasNext()) {
                IPayload hit = (IPayload) hitIter.next();
                process(hit);
            }
            break;
        default:
        }
    }

    private void processHit(IHitDataPayload hit)
    {
        switch (hit.getPayloadType()) {
        case 10: // engineering format hit data
            processEngFmtHit((EngineeringFormatHitDataPayload) hit);
            break;
        default:
            //ignore other payload types
        }
    }

    private void processEngFmtHit(EngineeringFormatHitDataPayload hit)
    {

        DomHitEngineeringFormatRecord data = null;
        // The record is fetched before any state changes, so a hit without a usable record leaves
        // the times, counters and print count untouched.
        try {
            // Get the hit structure
            data = (DomHitEngineeringFormatRecord)hit.getHitRecord().getRecord();
        } catch (Exception e) {
            //skip a hit without a record
            log.error("Error getting hit record", e);
            return;
        }

        DomRegistry domRegistry = DomRegistry.getInstance();

        IUTCTime utcTime = hit.getHitTimeUTC();
        // Times follow processing order: firstTime is the first hit seen and lastTime the most
        // recent, whatever their values.
        if (null == firstTime) firstTime = utcTime;
        lastTime = utcTime;

        String domId = hit.getDOMID().getDomIDAsString();
        // The registry lowercases the id for lookup; an unknown DOM yields string and position -1
        // and a null name, which are printed as they are.
        int string = domRegistry.getString(domId);
        int position = domRegistry.getPosition(domId);
        String name = domRegistry.getName(domId);

        // Get the time
        long time = hit.getHitTimeUTC().getUTCTimeAsLong();

        // Get info from engineering hit
        int length = data.miRecordLength;
        int format = data.miFormatID;
        long clock = data.mlDomClock;
        int mode = data.miTrigMode;
        int chip = data.miAtwdChip;

        // Get ATWD waveform data
        short[] atwd0 = data.maiATWD[0];
        short[] atwd1 = data.maiATWD[1];
        short[] atwd2 = data.maiATWD[2];
        short[] atwd3 = data.maiATWD[3];

        // Get FADC waveform data
        short[] fadc = data.maiFADC;

        // The low two bits of the trigger mode pick one of the four counters and the next six bits
        // form the status; for mode 13 (binary 1101) hitType is 1 and hitStatus is 3, printed as
        // 11.
        int hitType = mode & 0x3;
        int hitStatus = (mode >> 2) & 0x3f;

        int[] counterList;
        if (domHits.containsKey(domId)) {
            counterList = (int[]) domHits.get(domId);
        } else {
            // A DOM's first hit creates a zeroed array, which the put below stores; putting an
            // existing array back changes nothing.
            counterList = new int[4];
        }
        counterList[hitType]++;
        domHits.put(domId, counterList);

        if (dump) {
            System.out.println("HitData " + count + ":");
            System.out.println("  DomId   = " + domId + " (" + name + " at " +
                               string + "-" + position + ")");
            System.out.println("  UTCtime = " + time);
            System.out.println("  Length  = " + length);
            System.out.println("  Format  = " + format);
            System.out.println("  Clock   = " + clock);
            System.out.println("  Mode    = " + mode + "(" + hitType + "," +
                               Integer.toBinaryString(hitStatus) + ")");
            System.out.println("  Chip    = " + chip);
            // Each ATWD channel prints only when present, while the FADC line also needs at least
            // one sample.
            if (null != atwd0) {
                StringBuffer buf = new StringBuffer("  Atwd0   = ");
                for (int i = 0; i < atwd0.length; i++) {
                    buf.append(atwd0[i] + " ");
                }
                System.out.println(buf.toString());
            }
            if (null != atwd1) {
                StringBuffer buf = new StringBuffer("  Atwd1   = ");
                for (int i = 0; i < atwd1.length; i++) {
                    buf.append(atwd1[i] + " ");
                }
                System.out.println(buf.toString());
            }
            if (null != atwd2) {
                StringBuffer buf = new StringBuffer("  Atwd2   = ");
                for (int i = 0; i < atwd2.length; i++) {
                    buf.append(atwd2[i] + " ");
                }
                System.out.println(buf.toString());
            }
            if (null != atwd3) {
                StringBuffer buf = new StringBuffer("  Atwd3   = ");
                for (int i = 0; i < atwd3.length; i++) {
                    buf.append(atwd3[i] + " ");
                }
                System.out.println(buf.toString());
            }
            if ((null != fadc) && (0 < fadc.length)) {
                StringBuffer buf = new StringBuffer("  Fadc    = ");
                for (int i = 0; i < fadc.length; i++) {
                    buf.append(fadc[i] + " ");
                }
                System.out.println(buf.toString());
            }
        }

        // Incremented only for hits that got past the record check, so it numbers the HitData
        // blocks from 0.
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
            log.error("Usage: HitDataScanner < file>");
            System.exit(-1);
        }

        HitDataScanner scanner = new HitDataScanner();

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
            if (payload == null) go = false;
            else {
                scanner.process(payload);
                count++;
            }
        }

        // Both summaries come after the loop, so they cover every payload read before the first
        // failure or end of file.
        System.out.println("Running time = " + scanner.getRunningTime() +
                           " ns");
        scanner.dumpDomHits();
    }
}
