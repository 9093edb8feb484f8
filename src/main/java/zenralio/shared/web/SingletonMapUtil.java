/*
 * Builds a map with one entry, start as key and end as value, by passing a single SimpleEntry to
 * EntryMapFactory.fromEntries.
 */
package zenralio.shared.web;

import zenralio.shared.fyi.EntryMapFactory;

import java.util.AbstractMap;
import java.util.Map;

/**
 * Provides function to construct map with single entry
 */
public abstract class SingletonMapUtil {

    public static <K, V> Map<K, V> singletonMap(final K start, final V end) {
        return EntryMapFactory.fromEntries(
                new Map.Entry[]{new AbstractMap.SimpleEntry<K, V>(start, end)}
        );
    }
}
