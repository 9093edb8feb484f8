package utils;

import org.json.JSONObject;

/**
 * Reads optional fields of server JSON: an absent or JSON-null field gives null.
 */
public final class ColumnIterator {
   private ColumnIterator() {
   }

   public static String optString(JSONObject json, String key) {
      return json == null || !json.has(key) || json.isNull(key) ? null : json.optString(key);
   }

   public static String getStringOrNull(JSONObject json, String key) {
      return optString(json, key);
   }

   /** The field as a boolean (true/false or "true"/"false"), or null when absent. */
   public static Boolean optBoolean(JSONObject json, String key) {
      if (json == null || !json.has(key) || json.isNull(key)) {
         return null;
      }
      Object v = json.opt(key);
      if (v instanceof Boolean) {
         return (Boolean) v;
      }
      if (v instanceof String) {
         String s = ((String) v).trim();
         if ("true".equalsIgnoreCase(s)) {
            return Boolean.TRUE;
         }
         if ("false".equalsIgnoreCase(s)) {
            return Boolean.FALSE;
         }
      }
      return null;
   }
}
