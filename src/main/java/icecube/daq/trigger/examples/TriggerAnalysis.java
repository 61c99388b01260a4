package icecube.daq.trigger.examples;

import icecube.daq.payload.splicer.PayloadAnalysis;
import icecube.daq.splicer.Spliceable;
import icecube.daq.splicer.SpliceableFactory;
import icecube.daq.splicer.Splicer;
import icecube.daq.trigger.ITriggerPayload;
import icecube.daq.trigger.impl.EngFormatTriggerPayloadFactory;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Splicer analysis which prints the spliced trigger payloads.
 */
public class TriggerAnalysis extends PayloadAnalysis
{
	private static final Log log = LogFactory.getLog(TriggerAnalysis.class);

	/** Approximate normal message length for this analysis. */
	private static final int DEFAULT_MESSAGE_LENGTH = 79;

	/** Default Trigger payload factory. */
	private final EngFormatTriggerPayloadFactory factory =
		new EngFormatTriggerPayloadFactory();

	/** Current cutoff size. */
	private int cutoffSize;

	/** Splicer which is truncated and stopped by this analysis. */
	private Splicer splicer;

	/** Start position. */
	private int start;

	/** Number of payloads logged. */
	private int count;

	/** Stop count. */
	private int stopCount;

	/** Size of list when 'execute()' was last called. */
	private int lastInputListSize;

	/**
	 * Creates an instance of this class.
	 *
	 * @param cutoffSize cutoff size
	 */
	public TriggerAnalysis(int cutoffSize)
	{
		this(cutoffSize, 0);
	}

	/**
	 * Creates an instance of this class.
	 *
	 * @param cutoffSize cutoff size
	 * @param stopCount stop count
	 */
	public TriggerAnalysis(int cutoffSize, int stopCount)
	{
		this.cutoffSize = cutoffSize;
		this.stopCount = stopCount;
	}

	/**
	 * Gets the <tt>SpliceableFactory</tt> implementation associated with this
	 * analysis.
	 *
	 * @return the <tt>SpliceableFactory</tt> implementation.
	 */
	public SpliceableFactory getFactory()
	{
		return factory;
	}

	/**
	 * Executes this  analysis against the given <tt>List</tt>).
	 *
	 * @param splicedObjects <tt>List</tt> to analyze.
	 * @param decrement analysis start position relative to the last element in
	 *                  the <tt>List</tt>.
	 */
	public synchronized void execute(List splicedObjects, int decrement)
	{
		System.out.println("TriggerAnalysis: execute called...");
		setLastInputListSize(splicedObjects.size());

		final int finished = splicedObjects.size();

		// minimize size of message to avoid reallocating StringBuffer
		StringBuffer message = new StringBuffer(DEFAULT_MESSAGE_LENGTH);

		// Resumes where the previous call stopped, shifted back by decrement. For example, with
		// start 10, decrement 5 and a list of 12, indices 5 to 11 are logged.
		for (int ii = start - decrement; finished != ii; ii++)
		{
			ITriggerPayload tPayload = (ITriggerPayload) splicedObjects.get(ii);

			System.out.println("TriggerPayload(type=" + tPayload.getTriggerType() +
							   ", utc_time=" + tPayload.getPayloadTimeUTC().getUTCTimeAsLong() + ")");

			count++;
		}

		// Remember the list end so the next call logs only the newly spliced payloads.
		start = finished;

		final int currentCutoff = getCutoffSize();

		// A cutoff of 0 disables truncation; otherwise a list at or above the cutoff is truncated.
		if ((0 != currentCutoff) && (currentCutoff <= splicedObjects.size()))
		{
			// Truncates at the middle element. With a cutoff of 10 and a list of 10, this is
			// element 5.
			splicer.truncate((Spliceable) splicedObjects.get(splicedObjects.size() / 2));
		}

		final int currentStopCount = getStopCount();
		// A stop count of 0 disables stopping. The count is reset after the stop, so a later run
		// counts from zero again.
		if (0 != currentStopCount && currentStopCount <= count)
		{
			splicer.stop();
			count = 0;
		}
	}

	/**
	 * Gets the current count.
	 *
	 * @return the count.
	 */
	public synchronized int getCount()
	{
		return count;
	}

	/**
	 * Gets the current cutoff size.
	 *
	 * @return the cutoff size.
	 */
	public synchronized int getCutoffSize()
	{
		return cutoffSize;
	}

	/**
	 * Gets the size of the last 'execute()' invocation's list
	 *
	 * @return the list size.
	 */
	public synchronized int getLastInputListSize()
	{
		return lastInputListSize;
	}

	/**
	 * Gets the current stop count.
	 *
	 * @return the stop count.
	 */
	public synchronized int getStopCount()
	{
		return stopCount;
	}

	/**
	 * Sets the current cutoff size.
	 *
	 * @param cutoffSize new cutoff size
	 */
	public synchronized void setCutoffSize(int cutoffSize)
	{
		this.cutoffSize = cutoffSize;
	}

	private synchronized void setLastInputListSize(int length)
	{
		lastInputListSize = length;
	}

	/**
	 * Sets the current stop count.
	 *
	 * @param stopCount new stop count.
	 */
	public synchronized void setStopCount(int stopCount)
	{
		this.stopCount = stopCount;
	}

	/**
	 * Sets the splicer.
	 *
	 * @param splicer the splicer
	 */
	public synchronized void setSplicer(Splicer splicer)
	{
		this.splicer = splicer;
	}
}
