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
        this(screen.getActivity(), items, container, labelId, valueId, editId, listener);
    }

    public AttachSource(android.app.Activity activity, List items, View container, int labelId, int valueId, int editId,
                        BaseOrderField.FieldDescriptor listener) {
        super(null, activity, null, container, labelId, valueId, 0, 0, 0, 0, listener);
        m_items = items;
        final View edit = container != null && editId != 0 ? container.findViewById(editId) : null;
        if (edit != null) {
            edit.setOnClickListener(v -> showPicker(activity, v));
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

    /** The ticket shows an order (a preview): the field takes its value from it (none by default). */
    public void onValueSet(Object order) {
    }

    /** The text an item is shown with. */
    public String getDisplayText(Object value) {
        return formatValue(value);
    }

    /** The rows of the field's drop-down list over items; owner hears a tap on a special row. */
    public DropDownOwner.ItemAdapterBase createAdapter(android.app.Activity activity, List items, DropDownOwner owner) {
        return new DropDownOwner.ItemAdapterBase(activity, app.resources.ids.LayoutIds.dropdown_item, items, owner);
    }

    /** Updates the field after the order changed: shown or hidden as the order allows. */
    public void updateState() {
        updateSupport();
    }

    /** An item the user may pick: any item, where the field lists its items, one of them. */
    public boolean isItemSelectable(Object value) {
        return value != null && (m_items == null || m_items.isEmpty() || m_items.contains(value));
    }

    /** The value of text the user typed. */
    public Object parseInputValue(String text) {
        return parseValue(text);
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
