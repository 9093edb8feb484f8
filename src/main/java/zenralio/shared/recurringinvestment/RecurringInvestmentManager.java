package zenralio.shared.recurringinvestment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import account.RecInvestmentListener;

/**
 * The recurring-investment plans of the current account. Screens that show them (the navigation
 * drawer, order screens) listen for changes while they are shown.
 */
public class RecurringInvestmentManager {
    private static final RecurringInvestmentManager INSTANCE = new RecurringInvestmentManager();

    private final List<RecInvestmentListener> m_listeners = new CopyOnWriteArrayList<>();
    private final List<RecurringInvestmentListener> m_changeListeners = new CopyOnWriteArrayList<>();

    public static RecurringInvestmentManager getInstance() {
        return INSTANCE;
    }

    public static RecurringInvestmentManager instance() {
        return INSTANCE;
    }

    public void addListener(RecInvestmentListener listener) {
        if (listener != null && !m_listeners.contains(listener)) {
            m_listeners.add(listener);
        }
    }

    public void removeListener(RecInvestmentListener listener) {
        m_listeners.remove(listener);
    }

    public void addListener(RecurringInvestmentListener listener) {
        if (listener != null && !m_changeListeners.contains(listener)) {
            m_changeListeners.add(listener);
        }
    }

    public void removeListener(RecurringInvestmentListener listener) {
        m_changeListeners.remove(listener);
    }

    /** Tells every listener that the plans changed. */
    public void notifyChanged() {
        for (RecInvestmentListener l : m_listeners) {
            l.onRecInvestmentChanged();
        }
        for (RecurringInvestmentListener l : m_changeListeners) {
            l.onRecurringInvestmentChanged();
        }
    }
}
