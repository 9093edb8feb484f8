package zenralio.shared.activity.orders;

import android.view.View;

import orders.OrderFieldType;
import orders.OrderRulesResponse;

/**
 * One parameter of an order (a row of the ticket): its value, whether the value is valid and was
 * changed by the user, whether it may be edited, and the editor that shows it.
 */
public abstract class BaseOrderParam {

    /** Told when the user changes the parameter's value. */
    public interface ValueListener {
        void onValueChanged(BaseOrderParam param, Object value);
    }

    private final ParamEditor m_editor;
    private ValueListener m_valueListener;
    private boolean m_valid = true;
    private boolean m_changed;
    private boolean m_readOnly;

    public BaseOrderParam(EditorRow row) {
        m_editor = createEditor(row);
    }

    /** The editor of the parameter's row. */
    public ParamEditor createEditor(EditorRow row) {
        return new ParamEditor(this, row);
    }

    public ParamEditor getEditor() {
        return m_editor;
    }

    /** Takes a value (as the user or the order set it). */
    public abstract void applyValue(Object value);

    public abstract Object getCurrentValue();

    /** The value a text stands for. */
    public abstract Object valueFromString(String text);

    /** The text of a value. */
    public abstract String valueToText(Object value);

    public abstract OrderRulesResponse getRulesResponse();

    public abstract void setRulesResponse(OrderRulesResponse rulesResponse);

    public abstract boolean isVisible();

    public abstract void setVisible(boolean show);

    /** Takes the parameter's value from an order. */
    public abstract void setOrder(Object order);

    /** Which field of the order the parameter edits; null: none named. */
    public OrderFieldType getParam() {
        return null;
    }

    /** The view that takes the focus when the row is edited; NO_ID: the edit view. */
    public int getFocusViewId() {
        return View.NO_ID;
    }

    /** The row the parameter is shown in, or null. */
    public EditorRow getItemHolder() {
        return m_editor != null ? m_editor.getRow() : null;
    }

    /** Takes the value from the ticket's state; a parameter filled only from the order has none to take. */
    public void loadValue() {
    }

    /** Takes a value from the order (applyValue; not a change by the user). */
    public void setValue(Object value) {
        applyValue(value);
    }

    /** The ticket's state (rules, editability) changed; a parameter that depends on it updates itself. */
    public void onStateChanged() {
    }

    /** Sets validity from the current value. */
    public void updateValidity() {
        setValid(isValid(getCurrentValue()));
    }

    /** A parameter needs a value. */
    public boolean isValid(Object value) {
        return value != null;
    }

    public boolean isValid() {
        return m_valid;
    }

    public void setValid(boolean valid) {
        m_valid = valid;
    }

    public boolean isChanged() {
        return m_changed;
    }

    public void setChanged(boolean changed) {
        m_changed = changed;
    }

    /**
     * The listener set, else, for a row built by an {@link EntryEditorBuilder} with a change
     * callback, one that reports the user's changes to that callback (changes made while the row's
     * editor takes values from the order are not the user's).
     */
    public ValueListener getValueListener() {
        if (m_valueListener == null && m_editor != null && m_editor.getRow() instanceof EntryEditorBuilder) {
            final OrderEditor.ManagedOrderChangeCallback callback = ((EntryEditorBuilder) m_editor.getRow()).getCallback();
            if (callback != null) {
                return (param, value) -> {
                    if (!(m_editor instanceof app.order.entry.OrderEditorBase) || !((app.order.entry.OrderEditorBase) m_editor).isUpdating()) {
                        callback.onChange(param, value);
                    }
                };
            }
        }
        return m_valueListener;
    }

    public void setValueListener(ValueListener listener) {
        m_valueListener = listener;
    }

    public boolean isReadOnly() {
        return m_readOnly;
    }

    /** A read-only parameter's editor takes no input. */
    public void setReadOnly(boolean readOnly) {
        m_readOnly = readOnly;
        if (m_editor != null && m_editor.getEditView() != null) {
            m_editor.getEditView().setEnabled(!readOnly);
        }
    }

    /** Whether a parameter with one possible value is locked to it. */
    public boolean isAutoLockEnabled() {
        return true;
    }

    /** The text shown about the parameter (none by default). */
    public String getInfoText() {
        return null;
    }
}
