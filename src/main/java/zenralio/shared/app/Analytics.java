package zenralio.shared.app;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Usage events of the app. Each event is written to the device log and kept in a short list of
 * the most recent events. Works from the very start of the process (no other class needed).
 */
public final class Analytics {

    public enum Event {
        CRASH("crash"),
        EXCEPTION("exception"),
        AB_FEATURES("ab_features"),
        FIREBASE_NEW_TOKEN("new_push_token"),
        DD_ENABLED("dd_enabled"),
        DD_LINK("dd_link"),
        DD_PUSH("dd_push"),
        DD_WEBAPP("dd_webapp"),
        DD_APPROVED("dd_approved"),
        DD_DENIED("dd_denied");

        private final String m_id;

        Event(String id) {
            m_id = id;
        }

        public String id() {
            return m_id;
        }
    }

    public enum Param {
        METHOD("method"),
        ERROR("error"),
        VALUE("value");

        private final String m_id;

        Param(String id) {
            m_id = id;
        }

        public String id() {
            return m_id;
        }
    }

    /** One logged event with its parameters. */
    public static final class Record {
        public final Event event;
        public final Map<String, String> params;
        public final Throwable error;

        Record(Event event, Map<String, String> params, Throwable error) {
            this.event = event;
            this.params = Collections.unmodifiableMap(new HashMap<>(params));
            this.error = error;
        }
    }

    public static final int MAX_RECENT = 50;
    private static final String TAG = "aTws";
    private static final LinkedList<Record> s_recent = new LinkedList<>();

    private Analytics() {
    }

    /** The METHOD parameter value for a screen name; an empty name gives "unknown". */
    public static String methodValue(String screen) {
        return (screen == null || screen.isEmpty()) ? "unknown" : screen;
    }

    public static void logEvent(Event event) {
        logEvent(event, null, new HashMap<>());
    }

    public static void logEvent(Event event, Throwable error, Map<String, String> params) {
        final Record record = new Record(event, params != null ? params : new HashMap<>(), error);
        synchronized (s_recent) {
            s_recent.add(record);
            while (s_recent.size() > MAX_RECENT) {
                s_recent.removeFirst();
            }
        }
        Log.i(TAG, "Analytics event=" + event.id() + " params=" + record.params + (error != null ? " error=" + error : ""));
    }

    /** Reports an event with one value. */
    public static void report(Event event, String value) {
        final Map<String, String> params = new HashMap<>();
        params.put(Param.VALUE.id(), value);
        logEvent(event, null, params);
    }

    /** Reports an error event with a description. */
    public static void reportError(Event event, Throwable error, String description) {
        final Map<String, String> params = new HashMap<>();
        params.put(Param.ERROR.id(), description);
        logEvent(event, error, params);
    }

    public static List<Record> recent() {
        synchronized (s_recent) {
            return new ArrayList<>(s_recent);
        }
    }
}
