package events;

import java.util.ArrayList;
import java.util.List;

/**
 * Events for the screen on top (e.g. "the paper-account disclaimer must be shown"). Events posted
 * while no screen is shown wait until one resumes and takes them.
 */
public final class ActivityEvents {
    private static final List<Event> s_pending = new ArrayList<>();

    private ActivityEvents() {
    }

    /** What the screen is asked to do. */
    public enum Type {
        IMPORT_DIALOG_NEEDED,
        NO_PAPER_ACCOUNT_DISCLAIMER,
        COMPLETE_APPLICATION
    }

    public static final class Event {
        public final Type type;
        public final Object data;

        public Event(Type type, Object data) {
            this.type = type;
            this.data = data;
        }

        @Override
        public String toString() {
            return "Event[" + type + "]";
        }
    }

    public static void post(Event event) {
        synchronized (s_pending) {
            s_pending.add(event);
        }
    }

    /** Takes the waiting events, oldest first. */
    public static List<Event> take() {
        synchronized (s_pending) {
            final List<Event> out = new ArrayList<>(s_pending);
            s_pending.clear();
            return out;
        }
    }
}
