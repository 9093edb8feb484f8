/*
 * Stores lists of chart periods and bar sizes per security type, plus bar sizes for each type and
 * period pair. The setters replace a whole list at once, and the getters give read-only views or
 * an empty list. Concurrent maps let writers and readers run on different threads.
 */
package t8;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The chart periods and bar sizes the server offers, per security type. */
public class PlatformRegistry {
    /** Told when the registry changes. */
    public interface Listener {
        void onRegistryChanged();
    }

    private final Map<String, List<String>> m_periods = new ConcurrentHashMap<>();
    private final Map<String, List<String>> m_barSizes = new ConcurrentHashMap<>();
    /** Keyed by security type and period, as "secType/period". */
    private final Map<String, List<String>> m_barSizesForPeriod = new ConcurrentHashMap<>();

    /**
     * Each setter stores a copy, so later changes to the caller's list do not reach the registry.
     */
    public void setTimePeriods(String secType, List<String> periods) { m_periods.put(secType, new ArrayList<>(periods)); }
    public void setBarSizes(String secType, List<String> sizes) { m_barSizes.put(secType, new ArrayList<>(sizes)); }
    public void setBarSizesForPeriod(String secType, String period, List<String> sizes) { m_barSizesForPeriod.put(secType + "/" + period, new ArrayList<>(sizes)); }

    public List<String> getTimePeriods(String secType) { return get(m_periods, secType); }
    public List<String> getBarSizes(String secType) { return get(m_barSizes, secType); }
    /**
     * Bar sizes of a pair use the key type, slash, period, so type "A" with period "B" looks up
     * "A/B". A null period still builds a key, but a null type gives an empty list.
     */
    public List<String> getBarSizesForPeriod(String secType, String period) { return get(m_barSizesForPeriod, secType == null ? null : secType + "/" + period); }

    private static List<String> get(Map<String, List<String>> map, String secType) {
        // ConcurrentHashMap throws on a null key, so a null type is answered without a lookup.
        List<String> list = secType == null ? null : map.get(secType);
        // The caller gets a read-only view of the stored copy, and an empty list when nothing is
        // stored.
        return list == null ? Collections.<String>emptyList() : Collections.unmodifiableList(list);
    }
}
