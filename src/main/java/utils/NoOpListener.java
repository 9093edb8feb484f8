package utils;

/**
 * A stateless ResultHandler whose sortWith does nothing, offered as the shared INSTANCE.
 */
public class NoOpListener implements ResultHandler {
   public static final NoOpListener INSTANCE = new NoOpListener();

   @Override
   public void sortWith(Object item, ItemComparator comparator) {
   }
}
