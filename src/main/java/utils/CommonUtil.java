/*
 * Forwards warnings and emptiness checks to Logger, so both follow Logger's rules.
 */
package utils;

/**
 * Logging and emptiness shortcuts.
 */
public final class CommonUtil {
   private CommonUtil() {
   }

   public static void logWarning(String message) {
      Logger.warning(message);
   }

   public static boolean isNullOrEmpty(Object value) {
      return Logger.isEmpty(value);
   }
}
