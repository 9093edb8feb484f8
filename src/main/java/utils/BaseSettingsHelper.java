package utils;

import android.net.Uri;

/**
 * Kinds of link schemes the app meets in texts and web pages: its own deep links (app scheme),
 * links to the device settings, local files and web pages.
 */
public abstract class BaseSettingsHelper {
   /** Scheme of the app's own deep links, e.g. zenralio://tds. */
   public static final String APP_SCHEME = "zenralio";
   /** Scheme of links that open the device settings. */
   public static final String SETTINGS_SCHEME = "settings";
   public static final String FILE_SCHEME = "file";
   public static final String WEB_SCHEME = "http";
   public static final String SECURE_WEB_SCHEME = "https";

   public static boolean isAppScheme(String scheme) {
      return APP_SCHEME.equalsIgnoreCase(scheme);
   }

   public static boolean isSettingsScheme(String scheme) {
      return SETTINGS_SCHEME.equalsIgnoreCase(scheme);
   }

   public static boolean isFileScheme(String scheme) {
      return FILE_SCHEME.equalsIgnoreCase(scheme);
   }

   public static boolean isWebScheme(String scheme) {
      return WEB_SCHEME.equalsIgnoreCase(scheme);
   }

   public static boolean isSecureWebScheme(String scheme) {
      return SECURE_WEB_SCHEME.equalsIgnoreCase(scheme);
   }

   /** Links the app opens itself instead of loading them as pages: app and settings links. */
   public static boolean isHandledUrl(String url) {
      if (url == null) {
         return false;
      }
      String scheme = Uri.parse(url).getScheme();
      return isAppScheme(scheme) || isSettingsScheme(scheme);
   }
}
