/*
 * Builds a parameter map from three key/value pairs by wrapping each pair in an entry and passing
 * them to MapUtils.ofEntries.
 */
package app.pricechart;

import zenralio.shared.fyi.MapUtils;

import java.util.AbstractMap;
import java.util.Map;

public abstract class QueryParams {
    public static Map of(Object k1, Object v1, Object k2, Object v2, Object k3, Object v3) {
        return MapUtils.ofEntries(new Map.Entry[]{new AbstractMap.SimpleEntry<>(k1, v1), new AbstractMap.SimpleEntry<>(k2, v2), new AbstractMap.SimpleEntry<>(k3, v3)});
    }
}
