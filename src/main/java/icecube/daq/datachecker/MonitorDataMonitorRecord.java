/*
 * Keeps DOM-wide monitor totals for one DOM and, next to them, a separate sub-record for each
 * monitor record type that has arrived. addRecord counts every payload in the inherited totals and
 * then hands it to the sub-record matching its corrected type code, creating that sub-record on
 * its first payload. printMonitorRecord prints the totals, then each existing sub-record one
 * indent level deeper, so types that never arrived print nothing.
 */
package icecube.daq.datachecker;

import icecube.daq.payload.impl.MonitorPayload;
import icecube.daq.payload.impl.MonitorRecord;
import icecube.daq.payload.splicer.Payload;

import java.io.IOException;
import java.io.Writer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

//-----------------------------------------------------------
// class: MonitorDataMonitorRecord
//-----------------------------------------------------------
/**
 *
 * Records continuous DOMMB monitoring at a given DomId
 */
public class MonitorDataMonitorRecord
    extends                BasicDataMonitorRecord
{
    /**
     * Each sub-record field stays null until a payload of its type arrives; printMonitorRecord
     * relies on that null to skip the type.
     */
    private MonitorDataAsciiRecord mt_AsciiMonRecord = null;

    private MonitorDataConfigRecord mt_ConfigMonRecord = null;

    private MonitorDataConfigStateChangeRecord mt_ConfigStateChangeMonRecord = null;

    private MonitorDataGenericRecord mt_GenericMonRecord = null;

    private MonitorDataHardwareRecord mt_HardwareMonRecord = null;

    private static final Log mt_log = LogFactory.getLog(MonitorDataMonitor.class);

    public MonitorDataMonitorRecord(long lDomID)
    {
        //call the super class constructor
        super(lDomID);
    }

    /**
     * adds payload to the monitor record collection
     *
     * @param  Payload payload: the payload to add
     * @return void
     */
    public void addRecord(Payload payload)
        throws Exception
    {
        // The payload must be a MonitorPayload; otherwise this cast throws ClassCastException
        // before the payload is counted anywhere.
        MonitorRecord rec = ( (MonitorPayload) payload).getMonitorRecord();

        // call the super class addRecord()
        try
        {
            // A failure in the totals is logged and the payload is still passed to its type
            // sub-record, so the totals and the sub-record counts can then differ.
            super.addRecord(payload);
        }
        catch (Exception e)
        {
            mt_log.error(
                "failed to addRecord", e);

        }

        // call the correct addRecord based on monitor record type
        short rectype = MonitorRecord.correctRecordType(rec.msiRecType);

        // Each sub-record is created with the DOM ID taken from the payload that first reaches it.
        long ldomid = ( (MonitorPayload) payload).getDomId().getDomIDAsLong();

        BasicDataMonitorRecord monRec = null;

        // Raw type codes go through correctRecordType before dispatch, and the result picks the
        // sub-record; for example a corrected code of 202 goes to the state-change record.
        switch (rectype)
        {
            case 200: // hardware
                if (mt_HardwareMonRecord == null)
                {
                    mt_HardwareMonRecord =
                        new MonitorDataHardwareRecord(ldomid);
                }
                mt_HardwareMonRecord.addRecord(payload);
                break;

            case 201: // config
                if (mt_ConfigMonRecord == null)
                {
                    mt_ConfigMonRecord = new MonitorDataConfigRecord(ldomid);
                }
                mt_ConfigMonRecord.addRecord(payload);
                break;

            case 202: // config state change
                if (mt_ConfigStateChangeMonRecord == null)
                {
                    mt_ConfigStateChangeMonRecord =
                        new MonitorDataConfigStateChangeRecord(ldomid);
                }
                mt_ConfigStateChangeMonRecord.addRecord(payload);
                break;

            case 203: // ascii
                if (mt_AsciiMonRecord == null)
                {
                    mt_AsciiMonRecord = new MonitorDataAsciiRecord(ldomid);
                }
                mt_AsciiMonRecord.addRecord(payload);
                break;

            case 204: // generic
                if (mt_GenericMonRecord == null)
                {
                    mt_GenericMonRecord = new MonitorDataGenericRecord(ldomid);
                }
                mt_GenericMonRecord.addRecord(payload);
                break;

            // An unknown type code is logged, and the payload then stays counted only in the
            // DOM-wide totals.
            default:
                mt_log.error("invalid record type " + rectype);

                break;
        }
    }

    /**
     * prints the monitor record to out-stream
     *
     * @param  out: java.io.Writer object used as output stream
     * @return void
     */
    public void printMonitorRecord(Writer out)
        throws IOException
    {
        //call the super class implementation
        super.printMonitorRecord(out);
        // Each sub-record takes this record's indent after indent(), so its lines appear nested
        // under the totals; they print in the order ascii, config, state change, generic,
        // hardware, not in type-code order.
        indent();

        if (mt_AsciiMonRecord != null)
        {
            mt_AsciiMonRecord.setIndent(getIndent());
            mt_AsciiMonRecord.printMonitorRecord(out);
        }

        if (mt_ConfigMonRecord != null)
        {
            mt_ConfigMonRecord.setIndent(getIndent());
            mt_ConfigMonRecord.printMonitorRecord(out);
        }

        if (mt_ConfigStateChangeMonRecord != null)
        {
            mt_ConfigStateChangeMonRecord.setIndent(getIndent());
            mt_ConfigStateChangeMonRecord.printMonitorRecord(out);
        }

        if (mt_GenericMonRecord != null)
        {
            mt_GenericMonRecord.setIndent(getIndent());
            mt_GenericMonRecord.printMonitorRecord(out);
        }

        if (mt_HardwareMonRecord != null)
        {
            mt_HardwareMonRecord.setIndent(getIndent());
            mt_HardwareMonRecord.printMonitorRecord(out);
        }

    }
}
