package zenralio.shared.activity.orders;

/**
 * Listeners of the order ticket's fields.
 */
public interface ClickIgnoreWhilePendingListener {

    /** The field's value read from its stored text. */
    Object parseValue(String text);

    /** Whether the user changed the field's value (a stored value then does not replace it). */
    boolean isModified();

    void setValue(Object value);

    /** The view that holds the field's row. */
    android.view.View rootView();

    /** The typed amount without direction marks and surrounding blanks; "" for null. */
    static String normalizeAmountText(String text) {
        return zenralio.shared.util.BaseUIUtil.stripBidiMarks(text == null ? "" : text).trim();
    }

    /** The owner of a ticket field with attach controls (AttachSource): the field reports to it. */
    interface Listener extends EntryField.Listener {
    }

    /** Hears a field's new value after the user changed it (a picked date or time, a cleared field). */
    interface ValueChangeListener {
        void onValueChanged(Object field, Object value);
    }

    /** The owner of an order-details field (the amount entry): the field reports to it. */
    interface OrderDetails extends BaseOrderField.FieldDescriptor {
    }

    /** Hears an attach control of the ticket switch between attached and detached after a user tap; a ticket field's owner too. */
    interface Callback extends BaseOrderField.FieldDescriptor {
        void onStateChanged(AttachController control, boolean attached);
    }
}
