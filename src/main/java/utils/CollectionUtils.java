/*
 * Null-safe emptiness checks: a null collection counts as empty, so isNotEmpty is true only for a
 * non-null collection with elements.
 */
package utils;

import java.util.Collection;

/**
 * Null-safe emptiness checks for collections.
 */
public final class CollectionUtils {
    private CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }
}
