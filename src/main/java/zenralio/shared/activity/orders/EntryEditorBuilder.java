package zenralio.shared.activity.orders;

import android.app.Activity;
import android.view.View;

/**
 * One row of the impact ticket, put together step by step: the row's container, the activity, the
 * change callback and the ids of the row's views (picker, label, value text, editor, +/- buttons).
 * The edit view is the row's editor, or its picker when it has no editor.
 */
public class EntryEditorBuilder extends EditorRow {
    private View m_container;
    private Activity m_activity;
    private OrderEditor.ManagedOrderChangeCallback m_callback;
    private int m_spinnerId = View.NO_ID;
    private int m_labelId = View.NO_ID;
    private int m_valueTextId = View.NO_ID;
    private int m_editorId = View.NO_ID;
    private int m_plusButtonId = View.NO_ID;
    private int m_minusButtonId = View.NO_ID;
    private boolean m_primary;

    public EntryEditorBuilder() {
        super(null, null);
    }

    public EntryEditorBuilder container(View container) { m_container = container; return this; }

    public EntryEditorBuilder activity(Activity activity) { m_activity = activity; return this; }

    public EntryEditorBuilder callback(OrderEditor.ManagedOrderChangeCallback callback) { m_callback = callback; return this; }

    public EntryEditorBuilder spinner(int id) { m_spinnerId = id; return this; }

    public EntryEditorBuilder label(int id) { m_labelId = id; return this; }

    public EntryEditorBuilder valueText(int id) { m_valueTextId = id; return this; }

    public EntryEditorBuilder editor(int id) { m_editorId = id; return this; }

    public EntryEditorBuilder plusButton(int id) { m_plusButtonId = id; return this; }

    public EntryEditorBuilder minusButton(int id) { m_minusButtonId = id; return this; }

    public EntryEditorBuilder primary(boolean primary) { m_primary = primary; return this; }

    public Activity getActivity() { return m_activity; }

    public OrderEditor.ManagedOrderChangeCallback getCallback() { return m_callback; }

    public boolean isPrimary() { return m_primary; }

    /** The view of the given id inside the row, or null (no row, no id, or not in the row). */
    public View find(int id) {
        return m_container == null || id == View.NO_ID ? null : m_container.findViewById(id);
    }

    public View getSpinnerView() { return find(m_spinnerId); }

    public View getLabelView() { return find(m_labelId); }

    public View getValueTextView() { return find(m_valueTextId); }

    public View getPlusButton() { return find(m_plusButtonId); }

    public View getMinusButton() { return find(m_minusButtonId); }

    @Override
    public View getRowView() { return m_container; }

    @Override
    public View getItemView() { return m_container; }

    @Override
    public View getEditView() {
        View editor = find(m_editorId);
        return editor != null ? editor : getSpinnerView();
    }

    @Override
    public CharSequence getLabel() {
        View label = getLabelView();
        if (label instanceof android.widget.TextView) {
            return ((android.widget.TextView) label).getText();
        }
        CharSequence description = m_container != null ? m_container.getContentDescription() : null;
        return description != null ? description : "";
    }
}
