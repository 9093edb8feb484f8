/*
 * Builds a parameter map holding one key/value pair via MapUtils.ofEntries.
 */
package app.pricechart;

import zenralio.shared.fyi.MapUtils;

import java.util.AbstractMap;
import java.util.Map;

public abstract class SingleParam {
    public static Map of(Object k1, Object v1) {
        return MapUtils.ofEntries(new Map.Entry[]{new AbstractMap.SimpleEntry<>(k1, v1)});
    }
}
