package utils;

/**
 * Matching of action names and keys.
 */
public final class StringUtil {
   private StringUtil() {
   }

   /** True when the text equals the expected name, ignoring case and surrounding blanks. */
   public static boolean matches(String expected, String text) {
      return expected != null && text != null && expected.trim().equalsIgnoreCase(text.trim());
   }
}
