package utils;

import java.util.ArrayList;
import java.util.Collection;

/**
 * An ordered list of text values received in one field (expiries, option values, price
 * increments), e.g. the parts of "a;b;c".
 */
public class ExpiryData extends ArrayList<String> {
   public ExpiryData() {
      super();
   }

   public ExpiryData(Collection<String> values) {
      super(values);
   }

   /** The value at index, or null when the index is outside the list. */
   public String getAt(int index) {
      return index >= 0 && index < size() ? get(index) : null;
   }
}
