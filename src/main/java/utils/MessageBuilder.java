package utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import android.util.Base64;

/**
 * Text building and parsing helpers for messages and log lines.
 */
public final class MessageBuilder {
   private MessageBuilder() {
   }

   private static String text(Object value) {
      if (value instanceof Object[]) {
         return Arrays.toString((Object[]) value);
      }
      return String.valueOf(value);
   }

   /** The parts one after another; null parts read "null". */
   public static String concat(Object... parts) {
      StringBuilder sb = new StringBuilder();
      if (parts != null) {
         for (Object part : parts) {
            sb.append(text(part));
         }
      }
      return sb.toString();
   }

   /** A label and a value (collections and arrays listed), for log lines. */
   public static String build(String label, Object value) {
      return label + text(value);
   }

   public static String join(String label, Object value) {
      return build(label, value);
   }

   /** first + separator + second; an empty first gives just second. */
   public static String join(String first, String separator, String second) {
      if (first == null || first.isEmpty()) {
         return second;
      }
      return first + separator + second;
   }

   public static String format(String pattern, Object... args) {
      return String.format(pattern, args);
   }

   /** Splits on the separator; empty parts are kept so positions line up. Null or empty text gives an empty list. */
   @SuppressWarnings("unchecked")
   public static ExpiryData split(String text, String separator) {
      ExpiryData result = new ExpiryData();
      if (text == null || text.isEmpty()) {
         return result;
      }
      int start = 0;
      int index;
      while ((index = text.indexOf(separator, start)) >= 0) {
         result.add(text.substring(start, index));
         start = index + separator.length();
      }
      result.add(text.substring(start));
      return result;
   }

   public static ExpiryData split(String text, char separator) {
      return split(text, String.valueOf(separator));
   }

   /** Like split, but the trailing empty part of "a;b;" is dropped. */
   @SuppressWarnings("unchecked")
   public static List<String> text2list(String text, String separator) {
      List<String> list = new ArrayList<String>(split(text, separator));
      if (!list.isEmpty() && list.get(list.size() - 1).isEmpty()) {
         list.remove(list.size() - 1);
      }
      return list;
   }

   public static List<String> text2list(String text, char separator) {
      return text2list(text, String.valueOf(separator));
   }

   /** Text (or a collection or array) with something in it. */
   public static boolean hasText(Object value) {
      if (value == null) {
         return false;
      }
      if (value instanceof Collection) {
         return !((Collection<?>) value).isEmpty();
      }
      if (value instanceof Object[]) {
         return ((Object[]) value).length > 0;
      }
      return value.toString().trim().length() > 0;
   }

   /** Removes every occurrence of part from the buffer, in place. */
   public static void removeAll(StringBuffer buffer, String part) {
      if (part == null || part.isEmpty()) {
         return;
      }
      int index;
      while ((index = buffer.indexOf(part)) >= 0) {
         buffer.delete(index, index + part.length());
      }
   }

   public static void removeAll(StringBuilder buffer, String part) {
      if (part == null || part.isEmpty()) {
         return;
      }
      int index;
      while ((index = buffer.indexOf(part)) >= 0) {
         buffer.delete(index, index + part.length());
      }
   }

   /** Trimmed text without control characters; null gives "". */
   public static String sanitize(String text) {
      if (text == null) {
         return "";
      }
      StringBuilder sb = new StringBuilder(text.length());
      for (int i = 0; i < text.length(); i++) {
         char c = text.charAt(i);
         if (!Character.isISOControl(c)) {
            sb.append(c);
         }
      }
      return sb.toString().trim();
   }

   public static String nullToEmpty(String text) {
      return text == null ? "" : text;
   }

   /** The value as the login message carries it (the server name does not change the text). */
   public static String encodeValue(String value, String serverName) {
      return value;
   }

   /** Removes bidi marks and no-break spaces and trims; null gives "". */
   public static String stripFormatting(String text) {
      if (text == null) {
         return "";
      }
      return text.replaceAll("[\\u200E\\u200F\\u202A-\\u202E\\u2066-\\u2069]", "").replace('\u00A0', ' ').trim();
   }

   /** Number text without grouping, spaces or currency: "$ 1,234.50" -> "1234.50". */
   public static String normalize(String text) {
      String t = stripFormatting(text);
      StringBuilder sb = new StringBuilder(t.length());
      for (int i = 0; i < t.length(); i++) {
         char c = t.charAt(i);
         if (Character.isDigit(c) || c == '.' || c == '-' || ((c == 'E' || c == 'e') && isExponentAt(t, i))) {
            sb.append(c);
         }
      }
      return sb.toString();
   }

   public static String cleanNumber(String text) {
      return normalize(text);
   }

   /** True if the E or e at index sits between a digit and a digit or sign, as in "1e-5". */
   private static boolean isExponentAt(String t, int index) {
      if (index == 0 || index + 1 >= t.length() || !Character.isDigit(t.charAt(index - 1))) {
         return false;
      }
      char next = t.charAt(index + 1);
      return Character.isDigit(next) || next == '-' || next == '+';
   }

   /** Digits (and a leading minus) only: "1,200 sh" -> "1200". */
   public static String digitsOnly(String text) {
      StringBuilder sb = new StringBuilder();
      if (text != null) {
         for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isDigit(c) || (c == '-' && sb.length() == 0)) {
               sb.append(c);
            }
         }
      }
      return sb.toString();
   }

   /** At most maxLength characters, "..." marking a cut. */
   public static String shorten(String text, int maxLength) {
      if (text == null || maxLength <= 0 || text.length() <= maxLength) {
         return text;
      }
      return text.substring(0, maxLength) + "...";
   }

   public static String capitalize(String text) {
      if (text == null || text.isEmpty()) {
         return text;
      }
      return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
   }

   /** A value hidden in logs: every character but the last two becomes '*'. */
   public static String mask(String value) {
      if (value == null) {
         return null;
      }
      int keep = Math.min(2, value.length() / 2);
      StringBuilder sb = new StringBuilder(value.length());
      for (int i = 0; i < value.length() - keep; i++) {
         sb.append('*');
      }
      return sb.append(value.substring(value.length() - keep)).toString();
   }

   /** The text with every occurrence of the account name masked. */
   public static String hideAccount(String text, String accountName) {
      if (text == null || accountName == null || accountName.isEmpty()) {
         return text;
      }
      return text.replace(accountName, mask(accountName));
   }

   /** Description shown with a currency: trimmed, single-spaced. */
   public static String decorate(String description) {
      return description == null ? null : description.trim().replaceAll("\\s+", " ");
   }

   /** The symbol as shown for the security type; null gives "". */
   public static String buildDisplaySymbol(String secType, String symbol) {
      return symbol == null ? "" : symbol.trim();
   }

   /** A stable one-way name for a user's files: hex of the SHA-256 of the text. */
   public static String encrypt(String text) {
      if (text == null) {
         return null;
      }
      try {
         byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
         StringBuilder sb = new StringBuilder(hash.length * 2);
         for (byte b : hash) {
            sb.append(String.format(Locale.US, "%02x", b & 0xFF));
         }
         return sb.toString();
      } catch (NoSuchAlgorithmException e) {
         throw new IllegalStateException(e);
      }
   }

   /** Base64 text bytes back to the bytes they encode. */
   public static byte[] transform(byte[] base64) {
      return Base64.decode(base64, Base64.DEFAULT);
   }
}
