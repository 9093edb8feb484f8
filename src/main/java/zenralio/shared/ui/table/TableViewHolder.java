package zenralio.shared.ui.table;

import android.view.View;

import rows.EditableRow;

/**
 * Holds the views of one cell of a table row and binds a row's data into them. The table calls
 * {@link #bindRow(int, EditableRow)} for each visible row; the default chain ends in
 * {@link #bind(EditableRow)}, so a cell overrides the form that it needs.
 */
public class TableViewHolder {

    private final View m_cellView;
    private TableContext m_tableContext;

    public TableViewHolder(View cellView) {
        m_cellView = cellView;
    }

    /** @return the root view of the cell. */
    public View cellView() {
        return m_cellView;
    }

    /** @return the table's host, set when the adapter creates the holder. */
    public TableContext tableContext() {
        return m_tableContext;
    }

    public void tableContext(TableContext tableContext) {
        m_tableContext = tableContext;
    }

    /** Binds the row shown at the screen position. */
    public void bindRow(int position, EditableRow row) {
        bindRow(row, position);
    }

    public void bindRow(EditableRow row, int position) {
        bindRow(row);
    }

    public void bindRow(EditableRow row) {
        bind(row);
    }

    /** Shows the row's data; the plain holder shows nothing. */
    public void bind(EditableRow row) {
    }

    /** @return true when a tap on the cell reaches the row's click listener. */
    public boolean isClickable() {
        return true;
    }

    /** @return true when the column sorts its rows itself rather than by cell text. */
    public boolean hasCustomSort() {
        return false;
    }
}
