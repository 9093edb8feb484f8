package zenralio.shared.activity.orders;

import android.view.View;

import java.util.List;

/**
 * A ticket field that attach controls hang on (the allocation method, the decision-maker drop-down).
 * The field shows or hides itself as the order allows; its attach controls are available only while it is shown.
 * It is a choice: its value is one of its items, typed text that names none is kept as the invalid value.
 */
public abstract class AttachSource extends OrderField {

    private boolean m_visible = true;
    private final List m_items;

    public AttachSource() {
        super(new FieldConfig());
        m_items = null;
    }

    /** The field in its row (container): a label, the value view and the view that opens the choice. */
    public AttachSource(OrderEntryActivity screen, List items, View container, int labelId, int valueId, int editId,
                        BaseOrderField.FieldDescriptor listener) {
        super(null, screen.getActivity(), null, container, labelId, valueId, 0, 0, 0, 0, listener);
        m_items = items;
        final View edit = container != null && editId != 0 ? container.findViewById(editId) : null;
        if (edit != null) {
            edit.setOnClickListener(v -> showPicker(screen.getActivity(), v));
        }
    }

    /** The values to choose from. */
    public List getItems() {
        return m_items;
    }

    public void setVisible(boolean visible) {
        m_visible = visible;
        setPanelVisible(visible);
    }

    public boolean isVisible() {
        return m_visible;
    }

    /** Shows or hides the field as the order allows (shown by default). */
    public void updateSupport() {
    }

    @Override
    public void refresh() {
        updateSupport();
        super.refresh();
    }

    /** The value kept for typed text that names no item. */
    public Object parseInvalid(String text) {
        return null;
    }

    @Override
    public void setFromText(String text) {
        final Object value = parseValue(text);
        setValue(value != null || text == null || text.isEmpty() ? value : parseInvalid(text));
    }

    @Override
    public String formatValue(Object value) {
        return value == null ? "" : value.toString();
    }
}
