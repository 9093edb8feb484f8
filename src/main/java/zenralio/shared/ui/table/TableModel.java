package zenralio.shared.ui.table;

import android.widget.BaseAdapter;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import rows.EditableRow;

/**
 * The rows of a table and the market data fields its columns show. The adapter that shows the
 * rows (a list adapter or a recycler adapter) is told of every change.
 */
public class TableModel {

    private final List<EditableRow> m_rows = new ArrayList<>();
    private final List<Integer> m_mktDataTags = new ArrayList<>();
    private final List<EditableRow> m_hiddenRows = new ArrayList<>();
    private Object m_adapter;

    public TableModel() {
    }

    public TableModel(Collection<Integer> mktDataTags) {
        if (mktDataTags != null) {
            m_mktDataTags.addAll(mktDataTags);
        }
    }

    /** @return the rows shown, first row first; the list is live. */
    public List getRows() {
        return m_rows;
    }

    /** @return the market data fields that the table's columns need. */
    public List<Integer> getMktDataTags() {
        return m_mktDataTags;
    }

    /** Sets the adapter that shows the rows; it is refreshed at once. */
    public void setAdapter(Object adapter) {
        m_adapter = adapter;
        notifyChanged();
    }

    public Object getAdapter() {
        return m_adapter;
    }

    /** Marks the row at the position as shown again (after {@link #hideRow(int)}). */
    public void showRow(int position) {
        if (position >= 0 && position < m_rows.size() && m_hiddenRows.remove(m_rows.get(position))) {
            notifyRowChanged(position);
        }
    }

    /** Hides the row at the position; it keeps its place. */
    public void hideRow(int position) {
        if (position >= 0 && position < m_rows.size() && !m_hiddenRows.contains(m_rows.get(position))) {
            m_hiddenRows.add(m_rows.get(position));
            notifyRowChanged(position);
        }
    }

    public boolean isRowHidden(EditableRow row) {
        return m_hiddenRows.contains(row);
    }

    /** Tells the adapter that the row at the position changed. */
    public void notifyRowChanged(int position) {
        if (m_adapter instanceof RecyclerView.Adapter) {
            ((RecyclerView.Adapter<?>) m_adapter).notifyItemChanged(position);
        } else {
            notifyChanged();
        }
    }

    /** Tells the adapter that the rows changed. */
    public void notifyChanged() {
        if (m_adapter instanceof RecyclerView.Adapter) {
            ((RecyclerView.Adapter<?>) m_adapter).notifyDataSetChanged();
        } else if (m_adapter instanceof BaseAdapter) {
            ((BaseAdapter) m_adapter).notifyDataSetChanged();
        }
    }
}
