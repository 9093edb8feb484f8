package zenralio.shared.activity.orders;

/**
 * Listeners of the order ticket's fields.
 */
public interface ClickIgnoreWhilePendingListener {

    /** Hears a field's new value after the user changed it (a picked date or time, a cleared field). */
    interface ValueChangeListener {
        void onValueChanged(Object field, Object value);
    }

    /** Hears an attach control of the ticket switch between attached and detached after a user tap. */
    interface Callback {
        void onStateChanged(AttachController control, boolean attached);
    }
}
