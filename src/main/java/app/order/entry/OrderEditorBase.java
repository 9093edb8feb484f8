package app.order.entry;

import android.widget.TextView;

import app.orders.editor.OrderEditorState;

import zenralio.shared.activity.orders.EditorRow;
import zenralio.shared.activity.orders.ParamEditor;
import zenralio.shared.activity.orders.oe2.Oe2EditorType;

/**
 * The editor of one row of the order ticket (an {@link OrderEntryEditor}): its editor type and the
 * ticket's state, which decides what the row allows.
 */
public class OrderEditorBase extends ParamEditor {
    private final Oe2EditorType m_editorType;
    private final OrderEntryEditor m_owner;
    private OrderEditorState m_host;
    private boolean m_decimalsAllowed = true;
    private int m_updateDepth;

    public OrderEditorBase(Oe2EditorType editorType, OrderEntryEditor owner, EditorRow row) {
        super(owner, row);
        m_editorType = editorType;
        m_owner = owner;
        initView();
    }

    /** Sets up the edit view (listeners); called once when the editor is made. */
    public void initView() {
        if (getEditView() instanceof android.widget.EditText) {
            ((android.widget.EditText) getEditView()).addTextChangedListener(new android.text.TextWatcher() {
                @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
                @Override public void afterTextChanged(android.text.Editable s) {
                    // what the user types (in the focused row) becomes the row's value
                    Object value = !isUpdating() && getEditView().hasFocus() ? m_owner.valueFromString(s.toString()) : null;
                    if (value != null) {
                        m_owner.updateValue(value);
                    }
                }
            });
        } else if (getEditView() != null && m_editorType != null) {
            // a choice row (order type, time in force): a tap opens the ticket's editor sheet on it
            getEditView().setOnClickListener(v -> ((orderform.OrderEntryDataSource) m_owner.getContext()).showOrderParameterEditorDialogIfNotShown(m_editorType));
        }
    }

    public Oe2EditorType getEditorType() {
        return m_editorType;
    }

    public OrderEntryEditor getOwner() {
        return m_owner;
    }

    /** The state of the ticket the row belongs to. */
    public OrderEditorState getHost() {
        return m_host;
    }

    public void setEditorState(OrderEditorState host) {
        m_host = host;
    }

    /** Moves the input focus to the row. */
    public void focus() {
        if (getEditView() != null) {
            getEditView().requestFocus();
        }
    }

    /** Whether the Enter key confirms the row's entry. */
    public boolean acceptsEnterKey() {
        return false;
    }

    /** The row the editor shows (its label names the value for accessibility). */
    public EditorRow getEditorInfo() {
        return getRow();
    }

    /** Shows text in the edit view (the row's own text, not the user's typing). */
    public void setText(String text) {
        if (getEditView() instanceof TextView) {
            beginUpdate();
            try {
                ((TextView) getEditView()).setText(text);
            } finally {
                endUpdate();
            }
        }
    }

    /** The view whose keyboard the ticket sets up (number keys, with or without a decimal point). */
    public TextView getKeyboardConfig() {
        return getEditView() instanceof TextView ? (TextView) getEditView() : null;
    }

    public void setDecimalsAllowed(boolean allowed) {
        m_decimalsAllowed = allowed;
    }

    public boolean isDecimalsAllowed() {
        return m_decimalsAllowed;
    }

    /** The row's input view (an EditText for number rows, the picker for choice rows). */
    public android.view.View getEditor() {
        return getEditView();
    }

    /** The view that takes the focus when the row is picked. */
    public android.view.View getFocusView() {
        return getEditView();
    }

    /** The whole row's view. */
    public android.view.View getContainerView() {
        EditorRow row = getRow();
        return row != null ? row.getItemView() : null;
    }

    /** Marks the row as the one being edited. */
    public void setHighlighted(boolean highlighted) {
        android.view.View row = getContainerView();
        if (row != null) {
            row.setSelected(highlighted);
        }
    }

    /** Values set between beginUpdate and the matching endUpdate come from the order, not the user. */
    public void beginUpdate() {
        m_updateDepth++;
    }

    public void endUpdate() {
        if (m_updateDepth > 0) {
            m_updateDepth--;
        }
    }

    public boolean isUpdating() {
        return m_updateDepth > 0;
    }

    /** The row's view, in which the editor finds its own views. */
    public android.view.View getEditorView() {
        return getContainerView();
    }

    /** Whether the row takes no input (its edit view is disabled). */
    public boolean isDisabled() {
        android.view.View edit = getEditView();
        return edit != null && !edit.isEnabled();
    }

    /** The ticket's submit state (a submit pending blocks the row's toggles). */
    public OrderEditorState getSubmitState() {
        return getHost();
    }

    /** The keypad of the ticket's number rows (none: the system keyboard). */
    public zenralio.shared.activity.orders.oe2.Oe2KeyboardView getKeyboardController() {
        android.view.View row = getContainerView();
        android.view.View root = row != null ? row.getRootView() : null;
        return root != null ? findKeypad(root) : null;
    }

    private static zenralio.shared.activity.orders.oe2.Oe2KeyboardView findKeypad(android.view.View view) {
        if (view instanceof zenralio.shared.activity.orders.oe2.Oe2KeyboardView) {
            return (zenralio.shared.activity.orders.oe2.Oe2KeyboardView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                zenralio.shared.activity.orders.oe2.Oe2KeyboardView found = findKeypad(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Shows the row's state: input enabled or not, the row shown or hidden. */
    public void updateViews(boolean enabled, boolean visible) {
        android.view.View edit = getEditView();
        if (edit != null) {
            edit.setEnabled(enabled);
        }
        android.view.View row = getContainerView();
        if (row != null) {
            row.setVisibility(visible ? android.view.View.VISIBLE : android.view.View.GONE);
        }
    }
}
