package utils;

import android.util.Base64;

/**
 * Base64 text (without line breaks) to and from bytes.
 */
public final class Base64Codec {
   private Base64Codec() {
   }

   public static String encode(byte[] data) {
      return Base64.encodeToString(data, Base64.NO_WRAP);
   }

   public static byte[] decode(byte[] base64) {
      return Base64.decode(base64, Base64.DEFAULT);
   }

   public static byte[] decode(String base64) {
      return Base64.decode(base64, Base64.DEFAULT);
   }
}
