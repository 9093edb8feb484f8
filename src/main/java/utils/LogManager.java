/*
 * Runs logging on a dedicated queue thread. The constructor builds three front-end loggers and
 * stores them in static fields. Each front-end call wraps its message in a LogTask, which records
 * the calling thread's name and the time, and enqueues it. Later, on the log thread, the task
 * formats the line and writes it to a fixed set of target logs that subclasses supply: primary and
 * tertiary, plus the file target for the full logger, or primary and secondary for the optional
 * one. setInstance publishes a manager and starts its thread, and shutdown stops it. The flush
 * methods hold the queue lock and then the process lock while they drain pending work and flush
 * targets.
 */
package utils;

import logging.Logger;
import app.buildconfig.BuildFlags;
import control.AppConfig;

public abstract class LogManager extends QueueThread {
   /**
    * Set only by setInstance and cleared by shutdown, so getInstance returns null before the first
    * setInstance and after shutdown.
    */
   public static LogManager instance;
   /**
    * These three static loggers are overwritten each time a LogManager is constructed, so they
    * always refer to the most recently built manager.
    */
   public static Logger logger;
   public static Logger fullLogger;
   /**
    * Null when isOptionalEnabled returned false at construction, so callers of getOptionalLogger
    * must check for null.
    */
   public static Logger optionalLogger;
   /**
    * Chosen once at class initialization from the regional build flag; defaultLogUploadUrl then
    * holds the same value.
    */
   public static final String logUploadUrl = BuildFlags.isRegionalBuild() ? "https://logs-cn.example/java/tws/log/loguploadbundle.pl"
         : "https://logs.example/java/tws/log/loguploadbundle.pl";
   public static final String defaultLogUploadUrl = LogManager.logUploadUrl;

   public LogManager() {
      super(" LogThread");
      logger = new LogManager.TwoTargetLogger();
      fullLogger = new LogManager.ThreeTargetLogger();
      OptionalTargetLogger optional;
      // isOptionalEnabled is called from this constructor before any subclass constructor body
      // runs, so an override must not rely on the subclass's own instance fields.
      if (this.isOptionalEnabled()) {
         optional = this.new OptionalTargetLogger();
      } else {
         optional = null;
      }

      optionalLogger = optional;
   }

   public static Logger getLogger() {
      return logger;
   }

   public static void shutdown() {
      // Requires that setInstance was called first, because instance is dereferenced without a
      // null check.
      instance.stopThread();
      instance = null;
   }

   public static String formatThrowable(Throwable throwable) {
      return MessageBuilder.concat(throwable.getMessage(), ", class: ", throwable.getClass().getName());
   }

   /**
    * For example, prefix "ERR ", message "disk full" and thread "main" give "ERR [main]: disk
    * full"; a null prefix gives "[main]: disk full".
    */
   public static String formatMessage(String prefix, String message, String threadName) {
      StringBuilder builder;
      if (prefix != null) {
         builder = new StringBuilder(prefix);
      } else {
         builder = new StringBuilder();
      }

      builder.append('[').append(threadName).append("]: ").append(message);
      return builder.toString();
   }

   public static Logger getFullLogger() {
      return fullLogger;
   }

   public static Logger getOptionalLogger() {
      return optionalLogger;
   }

   public static LogManager getInstance() {
      return instance;
   }

   /**
    * Publishes the manager and starts its queue thread in the same call.
    */
   public static void setInstance(LogManager manager) {
      instance = manager;
      manager.startThread();
   }

   public void flushWithThreadName() {
      // The calling thread's name is passed to flushFor on the file target and, when it exists,
      // the secondary target.
      String threadName = Thread.currentThread().getName();
      // The three flush methods all take the queue lock before the process lock; keeping that
      // order everywhere prevents two flushes from deadlocking each other.
      synchronized(this.getQueueLock()) {
         synchronized(this.getProcessLock()) {
            // Pending queue work is processed before any target is flushed, so the flush comes
            // after it.
            this.processPending();
            this.getFileLogger().flushFor(threadName);
            LogTarget secondary = this.getSecondaryLogger();
            if (secondary != null) {
               secondary.flushFor(threadName);
            }

         }
      }
   }

   public void flushInThread() {
      String threadName = Thread.currentThread().getName();
      synchronized(this.getQueueLock()) {
         synchronized(this.getProcessLock()) {
            this.processPending();
            // Only the tertiary target is flushed here.
            this.getTertiaryLogger().flushFor(threadName);

         }
      }
   }

   public abstract boolean isEnabledFor(TarWriter archive);

   /**
    * Closes all four targets, skipping a null secondary. Unlike the flush methods, it takes no
    * locks and processes no pending work.
    */
   public void closeAll() {
      this.getPrimaryLogger().close();
      this.getTertiaryLogger().close();
      this.getFileLogger().close();
      LogTarget secondary = this.getSecondaryLogger();
      if (secondary != null) {
         secondary.close();
      }

   }

   /**
    * Flushes the tertiary target, the file target and, when present, the secondary target.
    */
   public void flushAll() {
      synchronized(this.getQueueLock()) {
         synchronized(this.getProcessLock()) {
            this.processPending();
            this.getTertiaryLogger().flush();
            this.getFileLogger().flush();
            LogTarget secondary = this.getSecondaryLogger();
            if (secondary != null) {
               secondary.flush();
            }

         }
      }
   }

   public abstract LogTarget getFileLogger();

   /**
    * May return null; the flush and close methods skip the secondary target in that case.
    */
   public abstract LogTarget getSecondaryLogger();

   public abstract LogTarget getPrimaryLogger();

   public abstract LogTarget getTertiaryLogger();

   public abstract boolean isOptionalEnabled();

   // Captures the calling thread and time so they can be logged when the task runs on the log thread.
   public abstract static class LogTask implements Runnable {
      /**
       * The name and time are read later in run() on the log thread, so a task must be created on
       * the thread that is logging for them to describe the caller.
       */
      public final String threadName;
      public final long timestamp;

      public LogTask() {
         this.threadName = Thread.currentThread().getName();
         this.timestamp = System.currentTimeMillis();
      }
   }

   /**
    * Installed as the static logger; it writes every level to the primary and tertiary targets.
    */
   public class TwoTargetLogger extends LogManager.AbstractLogger {
      public TwoTargetLogger() {
         super();
      }

      @Override
      public void debug(final String message) {
         // Debug messages are passed on raw, without the thread-name formatting or the captured
         // timestamp that the other levels use.
         LogManager.this.enqueue(new LogManager.LogTask() {
            @Override
            public void run() {
               LogManager.this.getPrimaryLogger().debug(message);
               LogManager.this.getTertiaryLogger().debug(message);
            }
         });
      }

      @Override
      public void err(final String message, final Throwable error) {
         LogManager.this.enqueue(new LogManager.LogTask() {
            @Override
            public void run() {
               String text;
               // When only an error is given, its message becomes the text. For example, err(null,
               // new Exception("x")) from thread "main" gives "ERR [main]: x". If both are null,
               // StringBuilder appends the word null.
               if (error != null && message == null) {
                  text = error.getMessage();
               } else {
                  text = message;
               }

               String line = LogManager.formatMessage("ERR ", text, this.threadName);
               // The timestamp captured at the call is passed on, so the entry carries the time of
               // the call rather than the time the log thread reached it.
               LogManager.this.getPrimaryLogger().error(line, error, this.timestamp);
               LogManager.this.getTertiaryLogger().error(line, error, this.timestamp);
            }
         });
      }

      @Override
      public void log(final String message, final boolean important) {
         LogManager.this.enqueue(new LogManager.LogTask() {
            @Override
            public void run() {
               String line = LogManager.formatMessage((String)null, message, this.threadName);
               LogManager.this.getPrimaryLogger().log(line, important, this.timestamp);
               LogManager.this.getTertiaryLogger().log(line, important, this.timestamp);
            }
         });
      }

      @Override
      public void warning(final String message) {
         LogManager.this.enqueue(new LogManager.LogTask() {
            @Override
            public void run() {
               String line = LogManager.formatMessage("WARN ", message, this.threadName);
               LogManager.this.getPrimaryLogger().warning(line, this.timestamp);
               LogManager.this.getTertiaryLogger().warning(line, this.timestamp);
            }
         });
      }
   }

   /**
    * Installed as fullLogger; it behaves like TwoTargetLogger but also writes every level to the
    * file target.
    */
   public class ThreeTargetLogger extends LogManager.AbstractLogger {
      public ThreeTargetLogger() {
         super();
      }

      @Override
      public void debug(final String message) {
         LogManager.this.enqueue(new LogManager.LogTask() {
            @Override
            public void run() {
               LogManager.this.getPrimaryLogger().debug(message);
               LogManager.this.getTertiaryLogger().debug(message);
               LogManager.this.getFileLogger().debug(message);
            }
         });
      }

      @Override
      public void err(final String message, final Throwable error) {
         LogManager.this.enqueue(new LogManager.LogTask() {
            @Override
            public void run() {
               String text;
               if (error != null && message == null) {
                  text = error.getMessage();
               } else {
                  text = message;
               }

               String line = LogManager.formatMessage("ERR ", text, this.threadName);
               LogManager.this.getPrimaryLogger().error(line, error, this.timestamp);
               LogManager.this.getTertiaryLogger().error(line, error, this.timestamp);
               LogManager.this.getFileLogger().error(line, error, this.timestamp);
            }
         });
      }

      @Override
      public void log(final String message, final boolean important) {
         LogManager.this.enqueue(new LogManager.LogTask() {
            @Override
            public void run() {
               String line = LogManager.formatMessage((String)null, message, this.threadName);
               LogManager.this.getPrimaryLogger().log(line, important, this.timestamp);
               LogManager.this.getTertiaryLogger().log(line, important, this.timestamp);
               LogManager.this.getFileLogger().log(line, important, this.timestamp);
            }
         });
      }

      @Override
      public void warning(final String message) {
         LogManager.this.enqueue(new LogManager.LogTask() {
            @Override
            public void run() {
               String line = LogManager.formatMessage("WARN ", message, this.threadName);
               LogManager.this.getPrimaryLogger().warning(line, this.timestamp);
               LogManager.this.getTertiaryLogger().warning(line, this.timestamp);
               LogManager.this.getFileLogger().warning(line, this.timestamp);
            }
         });
      }
   }

   /**
    * Supplies the convenience overloads for all three loggers by routing them to the two-argument
    * err and log that each subclass implements.
    */
   public abstract class AbstractLogger implements Logger {
      public AbstractLogger() {
      }

      @Override
      public boolean logAll() {
         // Reads the AppConfig setting on each call, so a change takes effect without rebuilding
         // the logger.
         return AppConfig.isLogAllEnabled();
      }

      @Override
      public void err(Exception error) {
         // Passing a null message makes the enqueued task take its text from the exception's
         // message.
         this.err((String)null, error);
      }

      @Override
      public void err(String message) {
         this.err(message, (Throwable)null);
      }

      @Override
      public void log(String message) {
         // Plain log calls are never marked important.
         this.log(message, false);
      }

      @Override
      public boolean extLogEnabled() {
         // Always answered by the primary target, whichever logger is asked.
         return LogManager.this.getPrimaryLogger().isExtLogEnabled();
      }

      @Override
      public String getErrorDetails(Throwable error) {
         return LogManager.formatThrowable(error);
      }
   }

   /**
    * Built only when isOptionalEnabled is true; it writes debug, log and warning to the primary
    * and secondary targets.
    */
   public class OptionalTargetLogger extends LogManager.AbstractLogger {
      public OptionalTargetLogger() {
         super();
      }

      @Override
      public void debug(final String message) {
         LogManager.this.enqueue(new LogManager.LogTask() {
            @Override
            public void run() {
               LogManager.this.getPrimaryLogger().debug(message);
               LogManager.this.getSecondaryLogger().debug(message);
            }
         });
      }

      @Override
      public void err(final String message, final Throwable error) {
         LogManager.this.enqueue(new LogManager.LogTask() {
            @Override
            public void run() {
               String text;
               if (error != null && message == null) {
                  text = error.getMessage();
               } else {
                  text = message;
               }

               String line = LogManager.formatMessage("ERR ", text, this.threadName);
               // Errors from this logger go only to the secondary target.
               LogManager.this.getSecondaryLogger().error(line, error, this.timestamp);
            }
         });
      }

      @Override
      public void log(final String message, final boolean important) {
         LogManager.this.enqueue(new LogManager.LogTask() {
            @Override
            public void run() {
               String line = LogManager.formatMessage((String)null, message, this.threadName);
               LogManager.this.getPrimaryLogger().log(line, important, this.timestamp);
               LogManager.this.getSecondaryLogger().log(line, important, this.timestamp);
            }
         });
      }

      @Override
      public void warning(final String message) {
         LogManager.this.enqueue(new LogManager.LogTask() {
            @Override
            public void run() {
               String line = LogManager.formatMessage("WARN ", message, this.threadName);
               LogManager.this.getPrimaryLogger().warning(line, this.timestamp);
               LogManager.this.getSecondaryLogger().warning(line, this.timestamp);
            }
         });
      }
   }
}
