package zenralio.shared.activity.orders;

import android.view.View;

/**
 * One row of the order ticket: the row's view and the view the user types or picks its value in.
 */
public class EditorRow {
    private final View m_rowView;
    private final View m_editView;

    public EditorRow(View rowView, View editView) {
        m_rowView = rowView;
        m_editView = editView;
    }

    public View getRowView() {
        return m_rowView;
    }

    /** The row's view (what the row shows besides its edit view is found in it). */
    public View getItemView() {
        return m_rowView;
    }

    public View getEditView() {
        return m_editView;
    }

    /** The row's label as read out: the row view's content description, or "". */
    public CharSequence getLabel() {
        CharSequence label = m_rowView != null ? m_rowView.getContentDescription() : null;
        return label != null ? label : "";
    }
}
