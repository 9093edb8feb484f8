package logic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import zenralio.shared.activity.base.ActivityBaseHolder;

/**
 * The listener of a subscription: keeps the keys it is subscribed to and passes the updates it
 * gets on to its target subscription.
 */
public class Listener {
    private final ActivityBaseHolder m_target;
    private final Registry m_registry = new Registry();
    private String m_lastAction;
    private Object m_lastData;

    public Listener(ActivityBaseHolder target) {
        m_target = target;
    }

    public ActivityBaseHolder target() {
        return m_target;
    }

    /** Subscribes to the key; register adds it to the registry, keepAlive keeps the target alive when unbound. */
    public void subscribe(Long key, boolean register, boolean keepAlive) {
        if (register && key != null) {
            m_registry.add(key);
        }
        m_target.setKeepAlive(keepAlive);
        if (!m_target.isSubscribed()) {
            m_target.subscribe();
        }
    }

    public Registry getRegistry() {
        return m_registry;
    }

    public ActivityBaseHolder.MessageDialogHost getMessageDialogHost() {
        return m_target.new MessageDialogHost();
    }

    /** An update for the target: the action and its data (may be null). */
    public void update(String action, Object data) {
        m_lastAction = action;
        m_lastData = data;
    }

    public String lastAction() {
        return m_lastAction;
    }

    public Object lastData() {
        return m_lastData;
    }

    /** The keys a listener is subscribed to. */
    public static class Registry {
        private final List<Long> m_keys = new ArrayList<>();

        public synchronized void add(Long key) {
            if (!m_keys.contains(key)) {
                m_keys.add(key);
            }
        }

        public synchronized void remove(Long key) {
            m_keys.remove(key);
        }

        public synchronized boolean contains(Long key) {
            return m_keys.contains(key);
        }

        public synchronized List<Long> keys() {
            return Collections.unmodifiableList(new ArrayList<>(m_keys));
        }
    }
}
