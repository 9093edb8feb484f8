package utils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Small helpers for raw lists.
 */
public final class ListUtils {

    private ListUtils() {
    }

    /** A new list of the elements that pass the filter, in their order; null gives an empty list. */
    public static List filter(List list, Predicate filter) {
        List result = new ArrayList();
        if (list != null) {
            for (Object o : list) {
                if (filter.test(o)) {
                    result.add(o);
                }
            }
        }
        return result;
    }
}
