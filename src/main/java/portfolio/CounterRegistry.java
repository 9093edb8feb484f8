package portfolio;

import java.util.concurrent.CopyOnWriteArrayList;

import control.AppConfig;

/**
 * The order and trade counters of the current account for the screens that show them: a screen
 * registers, the counters are loaded, and every registered screen gets them (and again on each
 * refresh). The last values are kept for screens that register later.
 */
public class CounterRegistry {

    private static final CounterRegistry INSTANCE = new CounterRegistry();

    private final CopyOnWriteArrayList<CounterListener> m_listeners = new CopyOnWriteArrayList<>();
    private final CounterRepository m_repository = new CounterRepository();
    private volatile CounterRepository.CounterValues m_values;

    public static CounterRegistry getInstance() {
        return INSTANCE;
    }

    public static CounterRegistry instance() {
        return INSTANCE;
    }

    /** Registers the screen: it gets the last values at once, and the counters are loaded again. */
    public void addListener(CounterListener listener) {
        m_listeners.addIfAbsent(listener);
        final CounterRepository.CounterValues values = m_values;
        if (values != null) {
            deliver(listener, values);
        }
        refresh();
    }

    public void register(CounterListener listener) {
        addListener(listener);
    }

    public void removeListener(CounterListener listener) {
        m_listeners.remove(listener);
    }

    public void unregister(CounterListener listener) {
        removeListener(listener);
    }

    public CounterRepository.CounterValues lastValues() {
        return m_values;
    }

    /** Loads the counters of the current account for the registered screens. */
    public void refresh() {
        if (m_listeners.isEmpty()) {
            return;
        }
        m_repository.load(AppConfig.instance().account(), new CounterRepository.Callback() {
            @Override
            public void onValues(CounterRepository.CounterValues values) {
                m_values = values;
                for (CounterListener l : m_listeners) {
                    deliver(l, values);
                }
            }

            @Override
            public void onFailure(String accountId, String reason) {
                for (CounterListener l : m_listeners) {
                    l.onCounterFailed(accountId);
                    l.onError(reason);
                }
            }
        });
    }

    private static void deliver(CounterListener l, CounterRepository.CounterValues values) {
        l.onCounterUpdated(values);
        l.onCounterValues(values);
        l.onCountersLoaded(values);
    }
}
