/*
 * Puts two values, in order, into a list built by ImmutableListFactory.toUnmodifiableList.
 */
package zenralio.shared.web;

import zenralio.activity.base.ImmutableListFactory;

import java.util.List;

/**
 * Function to construct binary List (pair)
 */
public abstract class PairListUtil {
    public static <T> List<T> pairList(final T value1, final T value2) {
        return ImmutableListFactory.toUnmodifiableList(new Object[]{value1, value2});
    }
}
