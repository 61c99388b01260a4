package icecube.daq.datachecker;

import icecube.daq.payload.ByteBufferCache;
import icecube.daq.payload.CachedPayloadReader;
import icecube.daq.payload.MasterPayloadFactory;
import icecube.daq.payload.splicer.Payload;
import icecube.daq.payload.splicer.PayloadFactory;

import java.io.EOFException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.DataFormatException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This is the base class of all data monitoring tasks. There are abstract
 * methods that should be taken care of by concrete data monitoring classes.
 */
public abstract class AbstractDataMonitor extends AbstractTask {

    /**
     * Created by openInputFile; readNextPayload and closeInputFile use it, so openInputFile has to
     * run first.
     */
    private CachedPayloadReader mt_Reader = null;

    /** Output writer */
    protected Writer mt_Writer = null;

    /**
     * The same cache instance is handed to both the payload factory and the reader in
     * openInputFile, so they share it.
     */
    private ByteBufferCache mt_Cache = new ByteBufferCache(2048);

    private PayloadFactory mt_MasterPayloadFactory = null;

    /**
     * Holds the payload last returned by readNextPayload; the next call recycles it before reading
     * again.
     */
    private Payload mt_Payload = null;

    /** boolean flag to indicate if a next event exists */
    protected boolean mb_HasNextEvent = true;

    private static final Log mt_log = LogFactory.getLog(AbstractDataMonitor.class);

    /**
     * Open the input file with the given file name.
     *
     * @param sInputFileName name of the input file
     */
    public void openInputFile(String sInputFileName) {

        // Each call closes an earlier reader and builds a new factory and reader over the shared
        // cache; the new file's events are read from its start.
        if (mt_Reader != null) {
            closeInputFile();
        }
        mb_HasNextEvent = true;
        mt_MasterPayloadFactory = new MasterPayloadFactory(mt_Cache);

        mt_Reader = new CachedPayloadReader(sInputFileName,
                                            mt_MasterPayloadFactory, mt_Cache);

        // An open failure is only logged, not thrown, and the reader stays assigned, so the caller
        // cannot tell from this method whether opening worked.
        try {
            mt_Reader.open();
        } catch (IOException e) {
            mt_log.error("openInputFile: open " + sInputFileName +
                         " is failed:" + e);
            e.printStackTrace();
        }
    }


    /**
     * Open a writer with the given file name. If no file name given,
     * stdout is used.
     *
     * @param sOutputFileName name of the output file
     */
    public void openWriter(String sOutputFileName) {

        // A second call flushes and closes the earlier writer before replacing it.
        if (mt_Writer != null) {
            closeWriter();
        }

        if (sOutputFileName == null) {
            // closeWriter only flushes this writer, so System.out stays open.
            mt_Writer = new PrintWriter(System.out);
        } else {
            try {
                mt_Writer = new FileWriter(sOutputFileName);
            } catch (IOException e) {
                mt_log.error("openOutputFile: open " + sOutputFileName +
                             " is failed:" + e);
                e.printStackTrace();
            }
        }
    }


    /**
     * Close the input file.
     */
    public void closeInputFile() {
        try {
            mt_Reader.close();
        } catch (IOException e) {
            mt_log.error("closeInputFile failed:" + e);
            e.printStackTrace();
        }
    }


    /**
     * Flush and close the writer.
     */
    public void closeWriter() {

        // Flush and close sit in separate try blocks so a failed flush still lets close run.
        try {
            mt_Writer.flush();
        } catch (Exception e) {
            mt_log.error("Error during writer flush",e);
        }

        // Only IOException is caught here, so calling this before any writer was opened throws
        // NullPointerException. The PrintWriter on System.out is not closed.
        try {
            if (!(mt_Writer instanceof PrintWriter)) {
                mt_Writer.close();
            }
        } catch (IOException e) {
            mt_log.error("closeWriter failed:" + e);
        }
    }

    /**
     * Read the next payload.
     *
     * @return Payload read from input file.
     * @exception IOException if payload reading fails for some reason
     */
    public Payload readNextPayload() throws IOException {

        if (mt_Reader == null) {
            mt_log.error("Call openFile first!");
        }

        // Because the previous payload is recycled here, a payload returned earlier must not be
        // used after the following call.
        if (mt_Payload != null) {
            mt_Payload.recycle();
            mt_Payload = null;
        }

        // End of file is the normal stop: it clears mb_HasNextEvent and leaves mt_Payload null, so
        // null is returned.
        try {
            mt_Payload = mt_Reader.readNextPayload();
        } catch (EOFException e) {
            mb_HasNextEvent = false;
        } catch (Exception e) {
            mt_log.error("Unknown Exception during readNextPayload():" + e);
            e.printStackTrace();
            mb_HasNextEvent = false;
        }

        // A null result always clears mb_HasNextEvent, which ends the processEvents loop in exec.
        if (mt_Payload == null) {
            mb_HasNextEvent = false;
            return mt_Payload;
        }

        // An IOException while loading is logged and rethrown, so the caller skips this payload; a
        // DataFormatException stops the event loop and is rethrown as IOException.
        try {
            mt_Payload.loadPayload();
        } catch (IOException e) {
            mt_log.error("failed to load payload:" + e);
            e.printStackTrace();
            throw e;
        } catch (DataFormatException e) {
            mb_HasNextEvent = false;
            throw new IOException("DataFormatExcedtion caught during loadPayload()");
        }

        return mt_Payload;
    }


    /**
     * dump dom monitor records into output file
     *
     * @param dataMonMap Dataq monitor records map
     */
    public void dumpMonitorRecord(Map dataMonMap) {

        // Records print in the map's key order; a failing record, including a value that is not an
        // IDataMonitorRecord, is logged and skipped so the rest still print.
        Iterator iter = dataMonMap.keySet().iterator();
        while (iter.hasNext()) {
            try {
                IDataMonitorRecord rec =
                        (IDataMonitorRecord) dataMonMap.get(iter.next());
                rec.printMonitorRecord(mt_Writer);
            } catch (Exception e) {
                mt_log.error("dumpMonitorRecord:Error at printMoniterRecord",e);
                continue;
            }

        }
    }

    /**
     * Execute this task for the given option.
     *
     * @param option may be
     * <ul><li> initialize
     *     <li> processOneEvent
     *     <li> processEvents
     *     <li> analyzeTheRun
     *     <li> finish
     * </ul>
     */
    public void exec(String option) {
        if ("initialize".equals(option)) {
            initialize();
        } else if ("processOneEvent".equals(option)) {
            processOneEvent();
        } else if ("processEvents".equals(option)) {
            // This ends only when mb_HasNextEvent turns false, so processOneEvent has to call
            // readNextPayload or clear the flag itself. executeTask also runs the sub-tasks once
            // per event.
            while (mb_HasNextEvent) {
                executeTask("processOneEvent");
            }
        } else if ("analyzeTheRun".equals(option)) {
            analyzeTheRun();
        } else if ("finish".equals(option)) {
            finish();
        } else {
            mt_log.error("Unknown option:" + option);
        }
    }

    /**
     * Initialize the data monitoring.
     * This method is called at the beginning of data monitoring.
     * Usually the data monitoring tree structure is setup in this method.
     */
    public abstract void initialize();

    /**
     * process one event
     * This method is called before "analyzeTheRun" so it is expected that
     * the record writer is available when processOneEvent is called.
     */
    public abstract void processOneEvent();

    /**
     * analyze the run when all events are processed.
     * This method is called before "finish()" so it is expected that
     * the record writer is available when processOneEvent is called.
     */
    public abstract void analyzeTheRun();

    /**
     * send done message
     */
    public abstract void finish();

}
