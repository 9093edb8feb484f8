package zenralio.shared.activity.orders;

/**
 * Listeners of the order ticket's fields.
 */
public interface ClickIgnoreWhilePendingListener {

    /** Hears a field's new value after the user changed it (a picked date or time, a cleared field). */
    interface ValueChangeListener {
        void onValueChanged(Object field, Object value);
    }
}
