package events;

import java.util.ArrayList;
import java.util.List;

/**
 * App events waiting for a screen to show them. Adding one is followed by a local broadcast of
 * ACTION; the receiving screen takes the events out with drain().
 */
public class AppEventQueue {

    public static final String ACTION = "zenralio.app.APP_EVENT";

    public static final AppEventQueue INSTANCE = new AppEventQueue();

    public final List<AppEvent> events = new ArrayList<>();

    public static AppEventQueue getInstance() {
        return INSTANCE;
    }

    public synchronized void add(AppEvent event) {
        if (event != null) {
            events.add(event);
        }
    }

    /** The queued events, oldest first; the queue is empty afterwards. */
    public synchronized List<AppEvent> drain() {
        List<AppEvent> out = new ArrayList<>(events);
        events.clear();
        return out;
    }
}
