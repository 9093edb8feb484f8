package utils;

/**
 * Link scheme checks (same rules as BaseSettingsHelper).
 */
public final class SchemeUtils {
   private SchemeUtils() {
   }

   public static boolean isAppScheme(String scheme) {
      return BaseSettingsHelper.isAppScheme(scheme);
   }

   public static boolean isSettingsScheme(String scheme) {
      return BaseSettingsHelper.isSettingsScheme(scheme);
   }
}
