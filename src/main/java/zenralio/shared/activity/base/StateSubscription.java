package zenralio.shared.activity.base;

import android.app.Activity;

import java.util.LinkedHashMap;
import java.util.Map;

import rows.EditableRow;

/**
 * A screen state that is subscribed under a key (see SubscribableActivityState) and also keeps
 * values under other keys, which the screen can look up by row or by name.
 */
public abstract class StateSubscription extends SubscribableActivityState implements SubscriptionController {

    public final Map<Object, Object> values = new LinkedHashMap<>();

    @Override
    public void subscribe(Object key, Object value) {
        if (key != null) {
            values.put(key, value);
        }
        super.subscribe(key, value);
    }

    /** Drops the value kept under the key; with removeNullEntries also every null value. */
    @Override
    public void release(Object key, boolean removeNullEntries) {
        values.remove(key);
        if (removeNullEntries) {
            values.values().removeIf(v -> v == null);
        }
        if (key != null && key.equals(getKey())) {
            doUnsubscribe(key, true);
        }
    }

    @Override
    public Object getByKey(EditableRow row) {
        return row == null ? null : values.get(row);
    }

    @Override
    public Object getByName(String name) {
        return values.get(name);
    }

    @Override
    public void onActivityPaused(Activity a) {
    }

    @Override
    public void onActivityResumed(Activity a) {
    }

    @Override
    public void onSubscribe() {
    }

    @Override
    public void onUnsubscribe(Object key) {
    }
}
