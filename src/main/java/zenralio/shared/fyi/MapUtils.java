package zenralio.shared.fyi;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Small helpers for building maps.
 */
public final class MapUtils {

    private MapUtils() {
    }

    /**
     * A map of the given entries, in their order; a later entry with the same key replaces an
     * earlier one.
     */
    public static Map ofEntries(Map.Entry[] entries) {
        Map result = new LinkedHashMap();
        for (Map.Entry entry : entries) {
            result.put(entry.getKey(), entry.getValue());
        }
        return result;
    }
}
