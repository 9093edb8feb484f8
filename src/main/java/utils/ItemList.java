package utils;

import java.util.ArrayList;
import java.util.Collection;

/**
 * An untyped list of items (contracts, orders, characters) as the older list code passes them.
 */
public class ItemList extends ArrayList<Object> {
   public ItemList() {
      super();
   }

   public ItemList(int initialCapacity) {
      super(initialCapacity);
   }

   public ItemList(Collection<?> items) {
      super(items);
   }

   public Object elementAt(int index) {
      return get(index);
   }

   public void addElement(Object item) {
      add(item);
   }
}
