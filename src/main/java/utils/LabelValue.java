/*
 * Holds one label/value pair read from JSON, and finds the value of a pair by its label in a list.
 */
package utils;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LabelValue {
   public String label;
   public String value;

   /**
    * org.json's getString throws JSONException when either key is missing, so no pair is built
    * with an absent field.
    */
   public LabelValue(JSONObject json) throws JSONException {
      this.label = json.getString("label");
      this.value = json.getString("value");
   }

   public static String findValueByLabel(String label, List items) {
      Iterator iterator = items.iterator();

      LabelValue item;
      // Returns the value of the first item whose label matches, or null when the list is empty or
      // nothing matches.
      do {
         if (!iterator.hasNext()) {
            return null;
         }

         item = (LabelValue)iterator.next();
      } while(!item.getLabel().equals(label));

      return item.getValue();
   }

   public String getLabel() {
      return this.label;
   }

   public String getValue() {
      return this.value;
   }
}
