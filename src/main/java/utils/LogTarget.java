package utils;

/**
 * One destination of the log thread (logcat, a log file, an upload buffer). LogManager writes to
 * its targets from its own thread, passing the time each line was logged.
 */
public interface LogTarget {
   void debug(String message);

   void log(String message, boolean important, long timestamp);

   void warning(String message, long timestamp);

   void error(String message, Throwable error, long timestamp);

   boolean isExtLogEnabled();

   /** Writes out what was buffered for lines of the given thread. */
   void flushFor(String threadName);

   void flush();

   void close();
}
