/*
 * Sorts a result in place when it is a List, ordering its elements with an ItemComparator wrapped
 * as a java.util.Comparator. Results of any other type are left untouched.
 */
package zenralio.shared.util;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import utils.ItemComparator;
import utils.ResultHandler;

/**
 * Implementation of {@link ResultHandler} that sorts {@link List} instances
 * using {@link java.util.Collections#sort(List, Comparator)}.
 */
public class ListSorter implements ResultHandler {

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void sortWith(Object result, ItemComparator comparatorResult) {
        if (result instanceof List) {
            // The list must support element replacement; Collections.sort writes the sorted
            // elements back through the list, so fixed or read-only lists throw instead.
            Collections.sort((List) result, comparatorFor(comparatorResult));
        }
    }

    /**
     * Each call returns a new raw Comparator that forwards every comparison unchanged to the given
     * ItemComparator.
     */
    public Comparator comparatorFor(ItemComparator comparatorResult) {
        return new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return comparatorResult.compare(o1, o2);
            }
        };
    }
}
