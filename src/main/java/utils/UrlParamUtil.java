package utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds URL query strings: each parameter goes after "?" (first) or "&" (the rest). The builder
 * forms append in place and also return the URL as text.
 */
public final class UrlParamUtil {
   /** Longest payload text that is written to a log line. */
   public static final int LOG_LIMIT = 1000;

   private UrlParamUtil() {
   }

   public static int logLimit() {
      return LOG_LIMIT;
   }

   private static void appendSeparator(StringBuilder url) {
      int q = url.indexOf("?");
      if (q < 0) {
         url.append('?');
      } else if (q != url.length() - 1 && url.charAt(url.length() - 1) != '&') {
         url.append('&');
      }
   }

   /** Appends name=value (the value as given, null as empty); returns the same builder. */
   public static StringBuilder appendParam(StringBuilder url, String name, Object value) {
      appendSeparator(url);
      url.append(name).append('=').append(value == null ? "" : String.valueOf(value));
      return url;
   }

   public static String appendParam(String url, String name, Object value) {
      StringBuilder sb = new StringBuilder(url == null ? "" : url);
      return appendParam(sb, name, value).toString();
   }

   public static String appendStringParam(StringBuilder url, String name, String value) {
      return appendParam(url, name, value).toString();
   }

   public static String appendStringParam(String url, String name, String value) {
      return appendParam(url, name, value);
   }

   public static String appendBooleanParam(StringBuilder url, String name, boolean value) {
      return appendParam(url, name, value).toString();
   }

   public static String appendBooleanParam(String url, String name, boolean value) {
      return appendParam(url, name, value);
   }

   /** A switch of the web app: name=true or name=false. */
   public static String append(StringBuilder url, String name, boolean value) {
      return appendParam(url, name, value).toString();
   }

   /** Appends name=value with the value URL-encoded (UTF-8). */
   public static String appendEncodedParam(StringBuilder url, String name, String value) {
      return appendParam(url, name, encode(value)).toString();
   }

   public static String appendEncodedParam(String url, String name, String value) {
      return appendParam(url, name, encode(value));
   }

   public static String encode(String value) {
      if (value == null) {
         return "";
      }
      try {
         return URLEncoder.encode(value, "UTF-8");
      } catch (UnsupportedEncodingException e) {
         return value;
      }
   }

   /** Replaces each occurrence of the placeholder, in place; a null value counts as empty. */
   public static String replacePlaceholder(StringBuilder url, String placeholder, String value) {
      String v = value == null ? "" : value;
      int index;
      int from = 0;
      while ((index = url.indexOf(placeholder, from)) >= 0) {
         url.replace(index, index + placeholder.length(), v);
         from = index + v.length();
      }
      return url.toString();
   }

   public static String replacePlaceholder(String url, String placeholder, String value) {
      return url == null ? null : url.replace(placeholder, value == null ? "" : value);
   }
}
