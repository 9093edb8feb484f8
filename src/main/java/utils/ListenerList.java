/*
 * A copy-on-write list that passes each item, in order, to a receiver; forwarding walks a
 * snapshot, so concurrent changes don't affect it.
 */
package utils;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class ListenerList extends CopyOnWriteArrayList {
   public void forwardTo(ListenerList.ItemReceiver receiver) {
      Iterator iterator = this.iterator();

      while(iterator.hasNext()) {
         receiver.receive(iterator.next());
      }

   }

   public interface ItemReceiver {
      void receive(Object item);
   }
}
