package zenralio.shared.activity.orders;

import android.app.Activity;
import android.view.View;

import java.util.List;

/**
 * One entry of the order ticket: a value shown in a view of the ticket, with its choices, and a
 * listener told when the user changes it. A locked or not editable entry cannot be changed.
 */
public abstract class EntryField implements ClickIgnoreWhilePendingListener {

    /** Told when the user changes an entry. */
    public interface Listener extends OrderEntryCallbacks.ChangeListener {
        void onSwitchChanged(SwitchEntryField field, boolean checked);

        /** A number entry's value changed; a listener that only hears switches ignores it. */
        @Override
        default void onValueChanged(Object field, Object value) {
        }
    }

    private final Activity m_activity;
    private final List m_items;
    private final View m_view;
    private final Listener m_listener;
    private Object m_value;
    private boolean m_editable = true;
    private boolean m_locked;

    public EntryField(EntryFieldBuilder builder) {
        m_activity = builder.activity;
        m_items = builder.items;
        m_view = builder.view;
        m_listener = builder.listener;
    }

    /** The text shown for a value. */
    public abstract String formatForDisplay(Object value);

    /** The value of a text (the reverse of formatForDisplay). */
    public abstract Object parseValue(String text);

    /** Shows a value in the entry's views. */
    public abstract void applyValue(Object value);

    /** Enables or disables the entry's views after isEditable or isLocked changed. */
    public abstract void updateEnabledState();

    /** Text without surrounding blanks; null stays null. */
    public static String normalizeText(String text) {
        return text == null ? null : text.trim();
    }

    public Object getValue() {
        return m_value;
    }

    public void setValue(Object value) {
        m_value = value;
        applyValue(value);
    }

    /** Whether the user changed the entry since it was filled. */
    public boolean wasEdited() {
        return false;
    }

    public Activity getActivity() {
        return m_activity;
    }

    public List getItems() {
        return m_items;
    }

    public View getView() {
        return m_view;
    }

    public Listener getListener() {
        return m_listener;
    }

    public boolean isEditable() {
        return m_editable;
    }

    public void setEditable(boolean editable) {
        m_editable = editable;
        updateEnabledState();
    }

    @Override
    public View rootView() {
        return m_view;
    }

    @Override
    public boolean isModified() {
        return wasEdited();
    }

    /** An active entry can be changed: editable and not locked. */
    public boolean isActive() {
        return m_editable && !m_locked;
    }

    public void setEnabled(boolean enabled) {
        setEditable(enabled);
    }

    /** Shows or hides the entry's view. */
    public void setVisible(boolean visible) {
        if (m_view != null) {
            m_view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** The user changed the entry's value; an entry that follows it reacts. */
    public void onValueChanged(Object value) {
    }

    /** The entry's display flags; none by default. */
    public int getFlags() {
        return 0;
    }

    public boolean isLocked() {
        return m_locked;
    }

    public void setLocked(boolean locked) {
        m_locked = locked;
        updateEnabledState();
    }
}
