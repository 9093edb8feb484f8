package events;

import java.util.ArrayDeque;

/**
 * App events waiting for a screen, oldest first. Whoever adds an event broadcasts ACTION so the
 * screen on top can take it.
 */
public final class AppEventQueue {
    public static final String ACTION = "zenralio.events.APP_EVENT";

    private static final AppEventQueue INSTANCE = new AppEventQueue();

    private final ArrayDeque<AppEvent> m_events = new ArrayDeque<>();

    private AppEventQueue() {
    }

    public static AppEventQueue getInstance() {
        return INSTANCE;
    }

    public synchronized void add(AppEvent event) {
        if (event != null) {
            m_events.addLast(event);
        }
    }

    /** The oldest waiting event, removed from the queue; null when none waits. */
    public synchronized AppEvent poll() {
        return m_events.pollFirst();
    }

    public synchronized AppEvent peek() {
        return m_events.peekFirst();
    }

    public synchronized boolean isEmpty() {
        return m_events.isEmpty();
    }

    public synchronized void clear() {
        m_events.clear();
    }
}
