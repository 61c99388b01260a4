package icecube.icebucket.logging;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * Stand-in for the logging set-up of the outside icebucket library (see README): configures
 * log4j to write to standard error.
 */
public final class LoggingConsumer
{
    private LoggingConsumer()
    {
    }

    /** Logs at INFO and above to standard error. */
    public static void installDefault()
    {
        installDefaultLogger("INFO");
    }

    /** Logs at the given level (a log4j level name) and above to standard error. */
    public static void installDefaultLogger(String level)
    {
        Logger root = Logger.getRootLogger();
        root.removeAllAppenders();
        ConsoleAppender appender =
            new ConsoleAppender(new PatternLayout("%-5p %c{1} - %m%n"), ConsoleAppender.SYSTEM_ERR);
        root.addAppender(appender);
        root.setLevel(Level.toLevel(level, Level.INFO));
    }
}
