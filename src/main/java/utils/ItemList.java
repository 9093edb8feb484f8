package utils;

import java.util.Collection;
import java.util.Vector;

/**
 * An untyped, synchronized list of items (contracts, orders, characters, text values) as the
 * older list code passes them (Vector methods: elementAt, addElement, removeAllElements). Being
 * raw, it can be handed to code that reads it as a List of a given element type.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class ItemList extends Vector {
   public ItemList() {
      super();
   }

   public ItemList(int initialCapacity) {
      super(initialCapacity);
   }

   public ItemList(Collection items) {
      super(items);
   }
}
