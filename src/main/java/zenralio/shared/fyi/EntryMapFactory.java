package zenralio.shared.fyi;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Builds unmodifiable maps from entries, keeping their order. Null keys or values are rejected.
 */
public abstract class EntryMapFactory {

    public static <K, V> Map<K, V> fromEntries(Map.Entry<K, V>[] entries) {
        Map<K, V> map = new LinkedHashMap<>();
        for (Map.Entry<K, V> e : entries) {
            map.put(Objects.requireNonNull(e.getKey()), Objects.requireNonNull(e.getValue()));
        }
        return Collections.unmodifiableMap(map);
    }
}
