package utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

/**
 * Searching and filtering of lists and arrays with ObjectFilter.
 */
public final class ArrayUtils {
   private ArrayUtils() {
   }

   /** The items the filter accepts, in order; a null list gives an empty list. */
   public static List filter(Collection items, ObjectFilter filter) {
      List result = new ArrayList();
      if (items != null) {
         for (Object item : items) {
            if (filter.accept(item)) {
               result.add(item);
            }
         }
      }
      return result;
   }

   /** Index of the first item the filter accepts, or -1. */
   public static int findIndex(List items, ObjectFilter filter) {
      if (items != null) {
         for (int i = 0; i < items.size(); i++) {
            if (filter.accept(items.get(i))) {
               return i;
            }
         }
      }
      return -1;
   }

   public static int indexOf(List items, ObjectFilter matcher) {
      return findIndex(items, matcher);
   }

   /** Index of the first element equal to value, or -1. */
   public static int indexOf(Object[] array, Object value) {
      if (array != null) {
         for (int i = 0; i < array.length; i++) {
            if (Objects.equals(array[i], value)) {
               return i;
            }
         }
      }
      return -1;
   }

   public static int[] toIntArray(Collection<? extends Number> values) {
      if (values == null) {
         return new int[0];
      }
      int[] result = new int[values.size()];
      int i = 0;
      for (Number n : values) {
         result[i++] = n == null ? 0 : n.intValue();
      }
      return result;
   }
}
