package icecube.daq.trigger.examples;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Writes the payloads of a trigger stream file, whole and in order, to a channel, one every
 * few milliseconds once it is set generating, and closes the channel at the end of the file.
 * Its thread then waits until it is told to finish.
 */
public class TriggerGenerator
	implements Runnable
{
	/** Module logger. */
	private static final Log log = LogFactory.getLog(TriggerGenerator.class);

	/** Label used in log messages. */
	private final String label;
	/** Milliseconds to wait after each payload. */
	private final int millisBetweenPayloads;
	/** Trigger stream file to read. */
	private final String fileName;
	/** Channel the payloads are written to. */
	private WritableByteChannel channel;
	/** True while payloads should be sent. */
	private boolean generating;
	/** True once the thread should end. */
	private boolean finish;

	/**
	 * Creates an instance of this class.
	 *
	 * @param label label used in log messages
	 * @param millisBetweenPayloads milliseconds to wait after each payload
	 * @param fileName trigger stream file to read
	 */
	public TriggerGenerator(String label, int millisBetweenPayloads, String fileName)
	{
		this.label = label;
		this.millisBetweenPayloads = millisBetweenPayloads;
		this.fileName = fileName;
	}

	/**
	 * Sets the channel the payloads are written to.
	 *
	 * @param channel the channel
	 */
	public synchronized void setChannel(WritableByteChannel channel)
	{
		this.channel = channel;
	}

	/**
	 * Starts or pauses sending payloads.
	 *
	 * @param generating true to send payloads
	 */
	public synchronized void setGenerating(boolean generating)
	{
		this.generating = generating;
		notifyAll();
	}

	/**
	 * Tells the thread to end; the channel is closed if the file is not yet all sent.
	 *
	 * @param finish true to end the thread
	 */
	public synchronized void setFinish(boolean finish)
	{
		this.finish = finish;
		notifyAll();
	}

	/**
	 * Waits until generating or told to finish.
	 *
	 * @return true when told to finish
	 */
	private synchronized boolean awaitGenerating()
	{
		while (!finish && !generating)
		{
			pause(0);
		}
		return finish;
	}

	/**
	 * Waits the given time or until told to finish.
	 *
	 * @param millis milliseconds to wait, 0 to wait until notified
	 *
	 * @return true when told to finish
	 */
	private synchronized boolean pause(long millis)
	{
		try
		{
			if (!finish)
			{
				wait(millis);
			}
		}
		catch (InterruptedException ie)
		{
			finish = true;
		}
		return finish;
	}

	public void run()
	{
		final WritableByteChannel out;
		synchronized (this)
		{
			out = channel;
		}
		try
		{
			final DataInputStream in = new DataInputStream
				(new BufferedInputStream(new FileInputStream(fileName)));
			try
			{
				while (!awaitGenerating())
				{
					final int length;
					try
					{
						length = in.readInt();
					}
					catch (EOFException eof)
					{
						break;
					}
					if (length < 4)
					{
						throw new IOException("bad payload length " + length);
					}
					final ByteBuffer buf = ByteBuffer.allocate(length);
					buf.putInt(length);
					in.readFully(buf.array(), 4, length - 4);
					buf.rewind();
					while (buf.hasRemaining())
					{
						out.write(buf);
					}
					if (millisBetweenPayloads > 0 && pause(millisBetweenPayloads))
					{
						break;
					}
				}
			}
			finally
			{
				in.close();
			}
		}
		catch (IOException ioe)
		{
			log.error(label + ": cannot send " + fileName, ioe);
		}
		try
		{
			out.close();
		}
		catch (IOException ioe)
		{
			log.error(label + ": cannot close channel", ioe);
		}
		while (!pause(0))
		{
			// only finish ends the thread
		}
	}
}
