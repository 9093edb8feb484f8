/*
 * Keeps one shared list of Refreshable objects that are refreshed together through refreshAll.
 * Adding the same one twice or adding null has no effect.
 */
package summary;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import zenralio.activity.base.Refreshable;

/**
 * The menus built from the account summary. They are refreshed when the summary changes.
 */
public final class SummaryListeners {
    public static final SummaryListeners instance = new SummaryListeners();

    /**
     * Copy-on-write iteration runs over a snapshot, so a refresh callback may add or remove
     * listeners without breaking the loop.
     */
    private final List<Refreshable> m_listeners = new CopyOnWriteArrayList<>();

    private SummaryListeners() {
    }

    public void add(Refreshable listener) {
        if (listener != null && !m_listeners.contains(listener)) {
            m_listeners.add(listener);
        }
    }

    public void remove(Refreshable listener) {
        m_listeners.remove(listener);
    }

    public void refreshAll() {
        for (Refreshable l : m_listeners) {
            l.refresh();
        }
    }
}
