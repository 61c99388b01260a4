package icecube.daq.util;

import icecube.daq.payload.IPayload;
import icecube.daq.payload.splicer.Payload;
import icecube.daq.trigger.ITriggerRequestPayload;

import java.util.Iterator;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Prints trigger requests, and the trigger requests nested in them.
 */
public class TriggerScanner
{
    /** Module logger. */
    private static final Log log = LogFactory.getLog(TriggerScanner.class);

    /**
     * Numbers the printed trigger requests, starting at 0.
     */
    private int count;

    public TriggerScanner()
    {
        this.count = 0;
    }

    /**
     * Prints a trigger request (interface type 6); other payloads are ignored.
     *
     * @param payload payload to scan
     */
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
        case 6: // trigger request payload
            processTriggerRequest((ITriggerRequestPayload) payload);
            break;
        default:
        }
    }

    /**
     * Prints the request's block, then passes each payload it holds back through process, so
     * nested trigger requests follow with the next numbers.
     */
    private void processTriggerRequest(ITriggerRequestPayload trigger)
    {
        Vector payloads = trigger.getPayloads();

        System.out.println("TriggerRequest " + count + ":");
        System.out.println("  UID      = " + trigger.getUID());
        System.out.println("  Type     = " + trigger.getTriggerType());
        System.out.println("  Source   = " + trigger.getSourceID().getSourceID());
        System.out.println("  Times    = " + trigger.getFirstTimeUTC().getUTCTimeAsLong() +
                           " to " + trigger.getLastTimeUTC().getUTCTimeAsLong());
        System.out.println("  Payloads = " + payloads.size());
        count++;

        Iterator payloadIter = payloads.iterator();
        while (payloadIter.hasNext()) {
            process((IPayload) payloadIter.next());
        }
    }
}
