package utils;

import java.util.Collection;

/**
 * An ordered list of text values received in one field (expiries, option values, price
 * increments), e.g. the parts of "a;b;c".
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class ExpiryData extends ItemList {
   public ExpiryData() {
      super();
   }

   public ExpiryData(Collection values) {
      super(values);
   }

   /** The values as button texts, in order. */
   public String[] buttons() {
      final String[] out = new String[size()];
      for (int i = 0; i < out.length; i++) {
         out[i] = get(i) == null ? null : get(i).toString();
      }
      return out;
   }

   /** The value at index, or null when the index is outside the list. */
   public String getAt(int index) {
      return index >= 0 && index < size() ? (String) get(index) : null;
   }
}
