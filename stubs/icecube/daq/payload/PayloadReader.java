package icecube.daq.payload;

import icecube.daq.payload.splicer.Payload;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Stand-in for the DAQ payload library (see README): reads a file of payloads written back to
 * back, one whole payload at a time.
 */
public class PayloadReader
{
    private final String fileName;
    private DataInputStream in;

    public PayloadReader(String fileName)
    {
        this.fileName = fileName;
    }

    public void open() throws IOException
    {
        in = new DataInputStream(new BufferedInputStream(new FileInputStream(fileName)));
    }

    public void close() throws IOException
    {
        if (in != null) {
            in.close();
            in = null;
        }
    }

    /**
     * Puts the next payload into buf from position 0; buf is left at position 0 with its limit
     * at the payload's end.
     *
     * @throws EOFException at the end of the file, also inside a truncated payload
     */
    public void readNextPayload(ByteBuffer buf) throws IOException
    {
        readBody(readLength(), buf);
    }

    /** Reads the length field of the next payload. */
    protected int readLength() throws IOException
    {
        if (in == null) {
            throw new IOException("Reader for " + fileName + " is not open");
        }
        int length = in.readInt();
        if (length < Payload.OFFSET_BODY) {
            throw new IOException("Bad payload length " + length + " in " + fileName);
        }
        return length;
    }

    /** Puts the length field and the rest of the payload into buf from position 0. */
    protected void readBody(int length, ByteBuffer buf) throws IOException
    {
        byte[] rest = new byte[length - 4];
        in.readFully(rest);
        buf.clear();
        buf.putInt(length);
        buf.put(rest);
        buf.flip();
    }
}
