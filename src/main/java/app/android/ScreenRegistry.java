/*
 * Holds open screens in a list that can be read while others register or unregister.
 */
package app.android;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The subscriptions of the open screens, registered while they are open. */
public class ScreenRegistry {
    private final List<Object> m_screens = new CopyOnWriteArrayList<>();

    public void register(Object screen) {
        // Null and an already registered screen are skipped, so each screen appears once.
        if (screen != null && !m_screens.contains(screen)) {
            m_screens.add(screen);
        }
    }

    public void unregister(Object screen) {
        m_screens.remove(screen);
    }

    public boolean isRegistered(Object screen) {
        return m_screens.contains(screen);
    }

    public List<Object> screens() {
        // Read-only view of the live list, not a copy.
        return Collections.unmodifiableList(m_screens);
    }
}
