package zenralio.shared.activity.orders;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import orders.OrderFieldType;
import orders.OrderRulesResponse;
import orders.OrderRulesType;

/**
 * One field of the order ticket: an input view with an optional label, found in the ticket's root
 * view by id. Subclasses turn values into text and back and fill themselves from an order.
 */
public abstract class OrderField implements ClickIgnoreWhilePendingListener {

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

        /** The text the label shows while it has none. */
        public void setHint(CharSequence hint) {
            if (m_view != null) {
                m_view.setHint(hint);
            }
        }
    }

    private final Activity m_activity;
    private final View m_rootView;
    private final Label m_label;
    private final TextView m_inputView;
    private final View m_control;
    private final Requirement m_requirement;
    private boolean m_chooserEnabled;
    private boolean m_available = true;

    // the listed (rules-driven) form: the ticket's data, the owner, the step views
    private final OrderEntryDataHolder m_dataHolder;
    private final List m_fields;
    private final BaseOrderField.FieldDescriptor m_descriptor;
    private final View[] m_stepViews;
    private Object m_value;
    private Dialog m_dialog;
    private OrderRulesResponse m_rules;

    public OrderField(FieldConfig config) {
        m_activity = config.activity;
        m_rootView = config.rootView;
        m_requirement = config.requirement;
        m_label = new Label(config.labelId != 0 && m_rootView != null ? (TextView) m_rootView.findViewById(config.labelId) : null);
        m_control = m_rootView != null ? m_rootView.findViewById(config.controlId) : null;
        m_inputView = viewAs(m_control);
        m_dataHolder = null;
        m_fields = null;
        m_descriptor = null;
        m_stepViews = new View[0];
    }

    /**
     * A field of the ticket's data in its row (container): a label, the value view, and four step views
     * (down, up, fast down, fast up); an id without a view in the row is left out. fields, when given,
     * lists the ticket's fields and this one joins it; descriptor is the owner the field reports to.
     */
    public OrderField(OrderEntryDataHolder dataHolder, Activity activity, List fields, View container,
                      int labelId, int valueId, int downId, int upId, int fastDownId, int fastUpId,
                      BaseOrderField.FieldDescriptor descriptor) {
        m_activity = activity;
        m_rootView = container;
        m_requirement = Requirement.DEFAULT;
        m_dataHolder = dataHolder;
        m_fields = fields;
        m_descriptor = descriptor;
        m_label = new Label(container != null ? viewAs(container.findViewById(labelId)) : null);
        m_control = container != null ? container.findViewById(valueId) : null;
        m_inputView = viewAs(m_control);
        m_stepViews = new View[] {find(container, downId), find(container, upId), find(container, fastDownId), find(container, fastUpId)};
        for (int i = 0; i < m_stepViews.length; i++) {
            final boolean up = i % 2 == 1;
            if (m_stepViews[i] != null) {
                m_stepViews[i].setOnClickListener(v -> onFocusChange(up));
            }
        }
        if (m_inputView != null) {
            m_inputView.setOnClickListener(v -> showPicker(m_activity, v));
        }
        if (fields != null) {
            fields.add(this);
        }
    }

    private static View find(View container, int id) {
        return container != null && id != 0 ? container.findViewById(id) : null;
    }

    private static TextView viewAs(View view) {
        return view instanceof TextView ? (TextView) view : null;
    }

    /** Sets the field from a value of its own kind, as the user chose it. */
    public void applyValue(Object value) {
        setValue(value);
    }

    /** The text the user entered. */
    public String getInputText() {
        return m_inputView != null ? m_inputView.getText().toString() : "";
    }

    /** The value named name among the field's choices, or null: a field without choices has none. */
    public Object findValue(String name) {
        return null;
    }

    /** The text shown for a value. */
    public abstract String formatValue(Object value);

    /** Fills the field from the order (a preview) being edited. */
    public void applyOrder(Object order) {
    }

    // ---- value, text and rules of the listed form ----

    public OrderEntryDataHolder getDataHolder() {
        return m_dataHolder;
    }

    public BaseOrderField.FieldDescriptor getDescriptor() {
        return m_descriptor;
    }

    /** The field's value (null: none). */
    public Object getValue() {
        return m_value;
    }

    /** The value as kept, before a field reads it back through its text form. */
    public Object getRawValue() {
        return m_value;
    }

    /** Keeps a value that may be null (no value). */
    public void setNullableValue(Object value) {
        setValue(value);
    }

    /** Whether the field takes the value (a null clears it). */
    public boolean acceptsValue(Object value) {
        return isAcceptableObject(value);
    }

    /** The text shown for the field's value. */
    public String getDisplayText() {
        return formatForDisplay(getValue());
    }

    public String formatForDisplay(Object value) {
        return formatDisplay(value);
    }

    /** The value as plain text, without display marks. */
    public String formatPlainText(Object value) {
        return formatObject(value);
    }

    /** Shows a text in the value view. */
    public void showText(String text) {
        setInputText(text);
    }

    /** The typed text, or the value view's hint when nothing is typed. */
    public String getTextOrHint() {
        String text = getInputText();
        CharSequence hint = m_inputView != null ? m_inputView.getHint() : null;
        return text.trim().isEmpty() && hint != null ? hint.toString() : text;
    }

    /** The value view gained or lost the input focus: on losing it, the typed text is taken in. */
    public void onFocusChanged(boolean hasFocus) {
        if (!hasFocus && getEditText() != null && !getInputText().equals(formatDisplay(getLastValue()))) {
            m_modified = true;
            setFromText(getInputText());
        }
    }

    /** Which of the ticket's rules the field follows; null: none of its own. */
    public OrderFieldType getRulesType() {
        return getFieldType();
    }

    /** The id of the layout that holds the field's input; the field's view by default. */
    public int getInputLayoutId() {
        return getViewId();
    }

    /** The kind of row the field is laid out in (0: a plain row). */
    public int getLayoutType() {
        return 0;
    }

    public void refreshEnabledState() {
        updateEnabledState();
    }

    public void setEnabledState(boolean enabled) {
        setFieldEnabled(enabled);
    }

    /** Shows the field's value again. */
    public void refreshView() {
        setInputText(formatDisplay(getValue()));
    }

    public Object getCurrentValue() {
        return getValue();
    }

    /** The value an editor opens with: the current one. */
    public Object getInitialValue() {
        return getValue();
    }

    /** The value view when the user types into it, else null. */
    public EditText getEditText() {
        return m_inputView instanceof EditText ? (EditText) m_inputView : null;
    }

    /** The value the field shows now, before any text the user is typing is taken in. */
    public Object getLastValue() {
        return m_value;
    }

    /** Keeps the value without showing it. */
    protected void setStoredValue(Object value) {
        m_value = value;
    }

    /** Keeps the value and shows it. */
    public void setValue(Object value) {
        m_value = value;
        setInputText(formatDisplay(value));
        onLocalValueChanged(value);
    }

    /** The field's own value changed (set or typed); a field that depends on it follows. */
    public void onLocalValueChanged(Object localValue) {
    }

    /** A value picked on the field's wheel, as the wheel shows it. */
    public void onWheelValueSelected(String wheelValue) {
        m_modified = true;
        setFromText(wheelValue);
    }

    public void setInputText(String text) {
        if (m_inputView != null) {
            m_inputView.setText(text);
        }
    }

    /** Empties the field; true when it took the change. */
    public boolean clearValue() {
        setValue(null);
        return true;
    }

    /** The value from typed text; the text itself for a field of text. */
    public Object parseValue(String text) {
        return text;
    }

    /** Takes typed text in. */
    public void setFromText(String text) {
        applyValue(parseValue(text));
    }

    /** Fills the field from the ticket's data object of its kind. */
    public void setFromObject(Object value) {
        loadValue(value);
    }

    public void loadValue(Object value) {
        setValue(value);
    }

    /** Fills the field from the order (preview) shown. */
    public void bindData(Object value) {
        setFromObject(value);
    }

    /** The text shown for a value in the field. */
    public String formatDisplay(Object value) {
        return formatObject(value);
    }

    public String formatObject(Object value) {
        return formatValue(value);
    }

    public boolean isValidValue(Object value) {
        return isAcceptableObject(value);
    }

    public boolean isAcceptableObject(Object value) {
        return true;
    }

    /** A step view was tapped: one step up or down. */
    public void onFocusChange(boolean increase) {
        applyStep(increase);
    }

    /** One step up or down; a field without steps keeps its value. */
    public void applyStep(boolean increase) {
    }

    /** Whether the field's wheel offers the price-adjust rows (off by default). */
    public boolean isPriceAdjustable() {
        return false;
    }

    /** Whether the field's wheel offers to set (clear) the value (off by default). */
    public boolean canSetValue() {
        return false;
    }

    /** Whether the wheel picker offers fractions for this field. */
    public boolean allowsFractions() {
        return false;
    }

    public void setOrderRules(OrderRulesResponse rules) {
        onRulesReceived(rules);
    }

    public void onRulesReceived(OrderRulesResponse rules) {
        m_rules = rules;
    }

    /** The order rules the field got last, or null. */
    public OrderRulesResponse getOrderRules() {
        return m_rules;
    }

    /** Whether the field takes part when rules of the given type arrive; price-cap changes are for the price-cap fields. */
    public boolean isRuleApplicable(OrderRulesType type) {
        return !OrderRulesType.priceCapChange(type);
    }

    /** A field of a placed order can't be changed. */
    public boolean isReadOnly() {
        return m_dataHolder != null && m_dataHolder.isPlaced();
    }

    /** The kind of the ticket's data this field holds, or null. */
    public OrderFieldType getDataHolderType() {
        return null;
    }

    public OrderFieldType getFieldType() {
        return getDataHolderType();
    }

    @Override
    public View rootView() {
        return m_rootView;
    }

    /** Whether the user changed the value (typed it, or picked it on the wheel). */
    @Override
    public boolean isModified() {
        return m_modified;
    }

    private boolean m_modified;

    public void setEnabled(boolean enabled) {
        setFieldEnabled(enabled);
    }

    /** The id of the view that shows the value. */
    public int getValueViewId() {
        return getFieldViewId();
    }

    /** The field's display flags; none by default. */
    public int getFlags() {
        return 0;
    }

    /** The id of the field's view. */
    public int getFieldViewId() {
        return getViewId();
    }

    public int getViewId() {
        return m_rootView != null ? m_rootView.getId() : View.NO_ID;
    }

    /** Opens the field's picker next to anchorView; a field without one opens none. */
    public void showPicker(Activity activity, View anchorView) {
        showEditor(activity, anchorView);
    }

    public void showEditor(Activity activity, View anchorView) {
    }

    /** Shows the field's picker and keeps it until it is dismissed. */
    public void showDialog(Dialog dialog) {
        setDialog(dialog);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /** Keeps the field's picker (shown by itself) until it is dismissed. */
    public void setDialog(Dialog dialog) {
        m_dialog = dialog;
        if (dialog != null) {
            dialog.setOnDismissListener(d -> {
                if (m_dialog == d) {
                    m_dialog = null;
                }
            });
        }
    }

    /** The field's open picker, or null. */
    public Dialog getDialog() {
        return m_dialog;
    }

    /** Updates the field from the ticket's data (enabled state by default). */
    public void refresh() {
        refreshEnabled();
    }

    public void refreshEnabled() {
        updateEnabledState();
    }

    /** A field is enabled unless it is read-only. */
    public void updateEnabledState() {
        setFieldEnabled(!isReadOnly());
    }

    public void setFieldEnabled(boolean enabled) {
        if (m_inputView != null) {
            m_inputView.setEnabled(enabled);
        }
        for (View v : m_stepViews) {
            if (v != null) {
                v.setEnabled(enabled);
            }
        }
    }

    /** Shows or hides the field's row. */
    public void setPanelVisible(boolean visible) {
        if (m_rootView != null) {
            m_rootView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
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

    /** The field's control view (its value view; a spinner for a choice field). */
    public View getControl() {
        return m_control;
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
        for (View v : m_stepViews) {
            if (v != null) {
                v.setVisibility(available ? View.VISIBLE : View.GONE);
            }
        }
    }
}
