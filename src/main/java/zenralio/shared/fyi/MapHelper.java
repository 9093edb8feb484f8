package zenralio.shared.fyi;

import java.util.AbstractMap;
import java.util.Map;

public abstract class MapHelper {

    /**
     * Builds a one-entry map by passing a single SimpleEntry to Map.ofEntries.
     */
    public static Map singletonMap(Object key, Object value) {
        return Map.ofEntries(new Map.Entry[]{
                new AbstractMap.SimpleEntry(key, value)});
    }
}
