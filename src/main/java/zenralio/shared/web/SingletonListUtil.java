/*
 * Wraps a single value in a one-element list built by ImmutableListFactory.toUnmodifiableList.
 */
package zenralio.shared.web;

import zenralio.activity.base.ImmutableListFactory;

import java.util.List;

/**
 * Provides function to construct single-element List
 */
public abstract class SingletonListUtil {
    public static <T> List<T> singletonList(final T only) {
        return ImmutableListFactory.toUnmodifiableList(new Object[]{only});
    }
}
