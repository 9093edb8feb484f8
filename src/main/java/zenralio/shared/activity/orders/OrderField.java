package zenralio.shared.activity.orders;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

/**
 * One field of the order ticket: an input view with an optional label, found in the ticket's root
 * view by id. Subclasses turn values into text and back and fill themselves from an order.
 */
public abstract class OrderField {

    /** Whether the ticket needs a value in the field before the order can be sent. */
    public enum Requirement {
        DEFAULT,
        REQUIRED,
        OPTIONAL
    }

    /** The views and settings a field is built from. */
    public static class FieldConfig {
        Activity activity;
        View rootView;
        int labelId;
        int controlId;
        Requirement requirement = Requirement.DEFAULT;

        public FieldConfig activity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public FieldConfig rootView(View rootView) {
            this.rootView = rootView;
            return this;
        }

        /** 0: the field has no label. */
        public FieldConfig labelId(int labelId) {
            this.labelId = labelId;
            return this;
        }

        public FieldConfig controlId(int controlId) {
            this.controlId = controlId;
            return this;
        }

        public FieldConfig requirement(Requirement requirement) {
            this.requirement = requirement;
            return this;
        }
    }

    /** The label of a field; it may have no view. */
    public static class Label {
        final TextView m_view;

        Label(TextView view) {
            m_view = view;
        }

        public void setTextResource(int textId) {
            if (m_view != null) {
                m_view.setText(textId);
            }
        }
    }

    private final Activity m_activity;
    private final View m_rootView;
    private final Label m_label;
    private final TextView m_inputView;
    private final Requirement m_requirement;
    private boolean m_chooserEnabled;
    private boolean m_available = true;

    public OrderField(FieldConfig config) {
        m_activity = config.activity;
        m_rootView = config.rootView;
        m_requirement = config.requirement;
        m_label = new Label(config.labelId != 0 && m_rootView != null ? (TextView) m_rootView.findViewById(config.labelId) : null);
        m_inputView = m_rootView != null ? (TextView) m_rootView.findViewById(config.controlId) : null;
    }

    /** Sets the field from a value of its own kind. */
    public abstract void applyValue(Object value);

    /** The text the user entered. */
    public abstract String getInputText();

    /** The value named name among the field's choices, or null. */
    public abstract String findValue(String name);

    /** The text shown for a value. */
    public abstract String formatValue(Object value);

    /** Fills the field from the order (a preview) being edited. */
    public void applyOrder(Object order) {
    }

    /** Updates availability and enabled state after the order changed. */
    public void updateButtonState() {
    }

    public Activity getActivity() {
        return m_activity;
    }

    public View getRootView() {
        return m_rootView;
    }

    public Label getLabel() {
        return m_label;
    }

    public TextView getInputView() {
        return m_inputView;
    }

    public Requirement getRequirement() {
        return m_requirement;
    }

    public boolean isChooserEnabled() {
        return m_chooserEnabled;
    }

    public void setChooserEnabled(boolean enabled) {
        m_chooserEnabled = enabled;
    }

    public boolean isAvailable() {
        return m_available;
    }

    /** An unavailable field is hidden. */
    public void setAvailable(boolean available) {
        m_available = available;
        if (m_inputView != null) {
            m_inputView.setVisibility(available ? View.VISIBLE : View.GONE);
        }
        if (m_label.m_view != null) {
            m_label.m_view.setVisibility(available ? View.VISIBLE : View.GONE);
        }
    }
}
