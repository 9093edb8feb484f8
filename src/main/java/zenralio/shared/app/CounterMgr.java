package zenralio.shared.app;

import org.json.JSONException;
import org.json.JSONObject;

import utils.Logger;
import zenralio.shared.persistent.UserPersistentStorage;

/**
 * Per-user event counters (e.g. how many orders were submitted), kept as one JSON object in the
 * user's storage: counter name to {"count": n, "processed": bool}. A counter is "processed" once
 * the action it waits for (a prompt, a hint) has been taken.
 */
public class CounterMgr {

    public enum CounterType {
        ORDER_SUBMIT("ORDER_SUBMIT");

        private final String m_counterName;

        CounterType(String counterName) {
            m_counterName = counterName;
        }

        public String getCounterName() {
            return m_counterName;
        }
    }

    public static final String COUNT = "count";
    public static final String PROCESSED = "processed";

    /** The counters of the current user, read from storage on first use. */
    private static JSONObject s_counters;

    /** Drops the counters held in memory; the next use reads the (new) user's storage. */
    public static synchronized void reset() {
        s_counters = null;
    }

    public static void increment(CounterType type) {
        increaseCounter(type);
    }

    public static synchronized void increaseCounter(CounterType type) {
        JSONObject counter = counter(type);
        if (counter == null) {
            return;
        }
        try {
            counter.put(COUNT, counter.optInt(COUNT, 0) + 1);
        } catch (JSONException e) {
            Logger.error("CounterMgr.increaseCounter failed: " + e);
        }
        save();
    }

    public static synchronized void resetCounter(CounterType type) {
        JSONObject counters = counters();
        if (counters == null) {
            return;
        }
        counters.remove(type.getCounterName());
        save();
    }

    public static synchronized void processCounter(CounterType type, boolean processed) {
        JSONObject counter = counter(type);
        if (counter == null) {
            return;
        }
        try {
            counter.put(PROCESSED, processed);
        } catch (JSONException e) {
            Logger.error("CounterMgr.processCounter failed: " + e);
        }
        save();
    }

    /** The type's counter object, created when missing; null while no user storage exists. */
    private static JSONObject counter(CounterType type) {
        JSONObject counters = counters();
        if (counters == null) {
            return null;
        }
        JSONObject counter = counters.optJSONObject(type.getCounterName());
        if (counter == null) {
            counter = new JSONObject();
            try {
                counters.put(type.getCounterName(), counter);
            } catch (JSONException e) {
                Logger.error("CounterMgr: cannot add counter " + type + ": " + e);
            }
        }
        return counter;
    }

    private static JSONObject counters() {
        if (s_counters == null) {
            UserPersistentStorage storage = UserPersistentStorage.getInstance();
            if (storage == null) {
                return null;
            }
            s_counters = parse(storage.countersData());
        }
        return s_counters;
    }

    private static JSONObject parse(String data) {
        try {
            return new JSONObject(data);
        } catch (JSONException e) {
            Logger.error("CounterMgr: stored counters are not valid JSON: " + e);
            return new JSONObject();
        }
    }

    private static void save() {
        UserPersistentStorage storage = UserPersistentStorage.getInstance();
        if (storage != null && s_counters != null) {
            storage.setCounters(s_counters.toString());
        }
    }
}
