package utils;

/**
 * Null-safe checks (same rules as Logger's value checks).
 */
public final class CommonUtils {
   private CommonUtils() {
   }

   /** Null, or a collection, map, array or text without elements. */
   public static boolean isEmpty(Object value) {
      return Logger.isEmpty(value);
   }

   public static boolean booleanValue(Boolean value, boolean defaultValue) {
      return value != null ? value : defaultValue;
   }

   public static boolean isSame(Object a, Object b) {
      return java.util.Objects.equals(a, b);
   }
}
