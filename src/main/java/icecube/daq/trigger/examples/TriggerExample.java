package icecube.daq.trigger.examples;

import icecube.daq.splicer.Splicer;
import icecube.daq.splicer.SplicerAdapter;
import icecube.daq.splicer.SplicerChangedEvent;
import icecube.daq.splicer.SplicerImpl;
import icecube.icebucket.logging.LoggingConsumer;

import java.io.IOException;
import java.nio.channels.Pipe;
import java.nio.channels.SelectableChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Example which splices trigger payloads read from a trigger stream file.
 */
public final class TriggerExample
{
	/** Number of payload generators. */
	private static final int GENERATOR_COUNT = 1;
	/** The number of milliseconds the payload generatiors should wait between
	 * sending payloads. */
	private static final int GENERATOR_TIME = 500;
	/** Leading channel label text. */
	private static final String LABEL_LEADER = "Generator ";
	/** Length of leading channel label text. */
	private static final int LABEL_LEADER_LENGTH = LABEL_LEADER.length();
	/** Size of the analysis list which triggers truncation at the midpoint. */
	private static final int CUTOFF_SIZE = 10;
	/** Number of payloads which must be analyzed to trigger a stop. */
	private static final int STOP_COUNT = 50;

	/** TriggerGenerator handles. */
	private final List generators = new ArrayList();

	/** Filename of binary trigger stream to read */
	private String msTriggerStreamFilename = null;

	/**
	 * Create instance of TriggerExample.
	 *
	 * @param sTriggerStreamFilename filename of trigger stream
	 *
	 * @throws IOException if there is a problem opening a <tt>Pipe</tt>.
	 */
	private TriggerExample(final String sTriggerStreamFilename)
		throws IOException
	{
		msTriggerStreamFilename = sTriggerStreamFilename;

		LoggingConsumer.installDefault();

		final TriggerAnalysis analysis =
			new TriggerAnalysis(CUTOFF_SIZE, STOP_COUNT);

		// The analysis needs its splicer before any data arrives, because execute truncates and
		// stops through it.
		final Splicer splicer = new SplicerImpl(analysis);
		analysis.setSplicer(splicer);
		// Shutdown chain: the analysis stops the splicer, stopped() disposes it, and disposed()
		// tells every generator to finish.
		splicer.addSplicerListener(new TriggerGeneratorKiller(this, splicer));

		// add the channel to the splicer
		final List channels = getChannels();
		for (Iterator iter = channels.iterator(); iter.hasNext(); )
		{
			// Only the pipe source ends are read by the splicer; the sink ends belong to the
			// generators.
			splicer.addSpliceableChannel((SelectableChannel)iter.next());
		}

		// start the splicer
		splicer.start();

 		// start generating Triggers
 		startChannels();
	}

	/**
	 * Create <tt>SelectableChannel</tt>s connected to the generators.
	 *
	 * @return a <tt>List</tt> of <tt>SelectableChannel</tt>s for the
	 *         <tt>Generator</tt>s.
	 *
	 * @throws IOException if there is a problem opening a <tt>Pipe</tt>.
	 */
	private List getChannels()
		throws IOException
	{
		final List result = new ArrayList();

		// prepare buffer for filling in channel labels
		final StringBuffer labelBuffer = new StringBuffer(LABEL_LEADER + '0');

		// create channels and generators one at a time
		for (int gen = 0; GENERATOR_COUNT != gen; gen++)
		{
			// Overwrites only the number after the leader, giving labels like "Generator 0" and
			// "Generator 1".
			labelBuffer.replace(LABEL_LEADER_LENGTH, labelBuffer.length(),
								Integer.toString(gen));

			final Pipe pipe = Pipe.open();

			result.add(pipe.source());

 			// create the generator
			final String label = labelBuffer.toString();
			final TriggerGenerator generator =
				new TriggerGenerator(label, GENERATOR_TIME, msTriggerStreamFilename);

			generator.setChannel(pipe.sink());
			generators.add(generator);

			// start new generators
			final Thread thread = new Thread(generator, label);
			// The thread runs now, but the generator sends nothing until startChannels sets it
			// generating.
			thread.start();
 		}

		return result;
	}

	/**
	 * Start channels generating payloads.
	 */
	private void startChannels()
	{
		// start the created generators
		for (Iterator iter = generators.iterator(); iter.hasNext(); )
		{
			TriggerGenerator gen = (TriggerGenerator) iter.next();
			// Called only after splicer.start(), so no payload is written before the splicer is
			// running.
			gen.setGenerating(true);
		}
	}

	/**
	 * Kills all TrigggerGenerator after Splicer analysis has completed.
	 *
	 */
	private static final class TriggerGeneratorKiller
		extends SplicerAdapter
	{
		private final Splicer splicer;
		private final TriggerExample example;

		/**
		 * Creates an instance of this class.
		 *
		 * @param example example to be monitored
		 * @param splicer splicer to be disposed
		 */
		private TriggerGeneratorKiller(TriggerExample example, Splicer splicer)
		{
			this.example = example;
			this.splicer = splicer;
		}

		/**
		 * Runs after the splicer is disposed, which happens when stopped() fires.
		 */
		public void disposed(SplicerChangedEvent event)
		{
			// The example is finished.
			// tell everyone to stop the test.
			for (Iterator iter = example.generators.iterator(); iter.hasNext(); )
			{
				TriggerGenerator gen = (TriggerGenerator) iter.next();
				gen.setFinish(true);
			}
		}

		/**
		 * Disposing from here triggers disposed(), which finishes the generators.
		 */
		public void stopped(SplicerChangedEvent event)
		{
			// the splicer's clean
			splicer.dispose();
		}
	}

	public static void main(String[] args)
		throws IOException
	{
		// Only the first argument, the trigger stream filename, is used.
		if (args.length > 0)
		{
			System.out.println("Starting TriggerExample with File=" + args[0]);
			new TriggerExample(args[0]);
		}
		else
		{
			System.out.println("Useage: (you must provide a triggerstream filename)");
			System.out.println("java icecube.daq.trigger.examples.TriggerExample <triggerstreamfilename>");
			// Exits with status 0 even when the filename is missing.
			System.exit(0);
		}
	}

}
