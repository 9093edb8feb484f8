/*
 * Thin static forwards to Logger: two error overloads and the debug switch, with no logic of their
 * own.
 */
package utils;

/**
 * Logging shortcuts.
 */
public final class LogUtils {
   private LogUtils() {
   }

   public static void logError(Throwable error) {
      Logger.err(error);
   }

   public static void logError(String message, Throwable error) {
      Logger.err(message, error);
   }

   public static boolean isDebugEnabled() {
      return Logger.isDebugEnabled();
   }
}
