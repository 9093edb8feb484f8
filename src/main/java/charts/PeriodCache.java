package charts;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import history.PeriodKind;

/**
 * The time periods contracts offer, by contract key and kind. A cache made for one contract knows
 * that contract's period list and asks the shared cache for the rest.
 */
public class PeriodCache {
    private final PeriodCache m_parent;
    private final String m_periods;
    private final Map<String, String> m_byKey = new ConcurrentHashMap<>();

    public PeriodCache() {
        this(null, null);
    }

    public PeriodCache(PeriodCache parent, String periods) {
        m_parent = parent;
        m_periods = periods;
    }

    public void put(String key, PeriodKind kind, String periods) {
        if (key != null && periods != null) {
            m_byKey.put(kind + ":" + key, periods);
        }
    }

    /** The periods of a contract: its own list, a stored one, or the shared cache's. */
    public String getPeriods(String key, PeriodKind kind) {
        if (m_periods != null && kind == PeriodKind.CHART) {
            return m_periods;
        }
        String v = key == null ? null : m_byKey.get(kind + ":" + key);
        if (v == null && m_parent != null) {
            v = m_parent.getPeriods(key, kind);
        }
        return v;
    }
}
