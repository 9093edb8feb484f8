package zenralio.shared.ui.table;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.sorting.SortMode;
import common.TimingStat;
import rows.EditableRow;

/**
 * Shows the rows of a {@link TableModel} in a recycler view: each row is a
 * {@link FixedColumnRowLayout} (or the subclass's row layout) with one cell per column, and each
 * cell is bound by the view holder its column creates. A tap on a row reaches
 * {@link #onRowClick(EditableRow)} and the row click listener. The same adapter also serves a
 * list view (notification and order lists): {@link #getView(int, View, ViewGroup)} makes and binds
 * the same row holders.
 */
public abstract class TableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ListAdapter {

    /** Time spent telling the table of data changes, and of the changes that reached the UI. */
    public static final TimingStat notifyChangeStat = new TimingStat();
    public static final TimingStat notifyChangeUiStat = new TimingStat();
    /** Updates of rows that were not on screen. */
    public static int invisibleRowUpdateCount;

    public static final int ROW_VIEW_TYPE = 0;

    public static void resetStat() {
        notifyChangeStat.reset();
        notifyChangeUiStat.reset();
        invisibleRowUpdateCount = 0;
    }

    /** Told when the user taps the row at the position. */
    public interface RowClickListener {
        void onListItemClick(int position, RecyclerView.Adapter adapter);
    }

    /** The views of one table row, with the holders of its cells. */
    public static class RowHolder extends RecyclerView.ViewHolder {
        private final List<TableViewHolder> m_cells = new ArrayList<>();
        /** The position the holder was last bound at. */
        public int position;

        public RowHolder(View view) {
            super(view);
        }

        /** Binds the placeholder rows of the holder (add, empty, loading rows); plain rows have none. */
        public void bindFakeRows() {
        }

        public List<TableViewHolder> cells() {
            return m_cells;
        }

        /** Binds the row into every cell. */
        public void bind(EditableRow row, int position) {
            this.position = position;
            for (TableViewHolder cell : m_cells) {
                cell.bindRow(position, row);
            }
        }
    }

    private final TableContext m_tableContext;
    private final TableModel m_model;
    private final int m_columnWidth;
    private final int m_borderColor;
    private final int m_lastRightBorderColor;
    private final RowHeightProvider m_minHeightProvider;
    private final List<TableColumn> m_columns = new ArrayList<>();
    private RowClickListener m_rowClickListener;
    private TableColumn m_sortColumn;
    private boolean m_sortAscending = true;
    private final DataSetObservable m_listObservers = new DataSetObservable();
    /** Inflates row layouts: made from the table's activity (null while the table has none). */
    protected LayoutInflater inflater;
    /** The sort indicator of the table's header. */
    public final SortHeader sortHeader = new SortHeader();

    public TableAdapter(TableContext tableContext, TableModel model, int columnWidth, int borderColor,
                        int lastRightBorderColor, RowHeightProvider minHeightProvider) {
        m_tableContext = tableContext;
        m_model = model != null ? model : new TableModel();
        m_columnWidth = columnWidth;
        m_borderColor = borderColor;
        m_lastRightBorderColor = lastRightBorderColor;
        m_minHeightProvider = minHeightProvider;
        inflater = tableContext != null && tableContext.activity() != null ? LayoutInflater.from(tableContext.activity()) : null;
        // list views that show this adapter hear of the same changes as recycler views
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                m_listObservers.notifyChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                m_listObservers.notifyChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                m_listObservers.notifyChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                m_listObservers.notifyChanged();
            }
        });
        m_model.setAdapter(this);
    }

    /** Shows the rows again from the model. */
    public void refresh() {
        notifyDataSetChanged();
    }

    /** Lets go of the model: it no longer tells this adapter of its changes. */
    public void release() {
        if (m_model.getAdapter() == this) {
            m_model.setAdapter(null);
        }
    }

    // ListAdapter: the rows as a list view shows them

    @Override
    public int getCount() {
        return getItemCount();
    }

    @Override
    public Object getItem(int position) {
        return getRowAt(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // the tag of a row view made here holds its holder and view type
        final int viewType = getItemViewType(position);
        final Object tag = convertView != null ? convertView.getTag() : null;
        RecyclerView.ViewHolder holder = tag instanceof Object[] && ((Object[]) tag)[1].equals(viewType)
                ? (RecyclerView.ViewHolder) ((Object[]) tag)[0] : null;
        if (holder == null) {
            holder = onCreateViewHolder(parent, viewType);
            holder.itemView.setTag(new Object[] { holder, viewType });
        }
        onBindViewHolder(holder, position);
        return holder.itemView;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        m_listObservers.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        m_listObservers.unregisterObserver(observer);
    }

    public TableContext getTableContext() {
        return m_tableContext;
    }

    public TableModel getModel() {
        return m_model;
    }

    /** @return the rows of the model, as shown. */
    public List getRows() {
        return m_model.getRows();
    }

    public EditableRow getRowAt(int position) {
        final List rows = getRows();
        return position >= 0 && position < rows.size() ? (EditableRow) rows.get(position) : null;
    }

    public List<TableColumn> columns() {
        return m_columns;
    }

    /** Sets the columns shown, first column first (the first one is the fixed column). */
    public void setColumns(List<? extends TableColumn> columns) {
        m_columns.clear();
        if (columns != null) {
            m_columns.addAll(columns);
        }
        notifyDataSetChanged();
    }

    public int columnWidth() {
        return m_columnWidth;
    }

    public int borderColor() {
        return m_borderColor;
    }

    public int lastRightBorderColor() {
        return m_lastRightBorderColor;
    }

    public void setRowClickListener(RowClickListener listener) {
        m_rowClickListener = listener;
    }

    /** @return the layout of a row; 0 builds a plain fixed-column row. */
    public int getFixedRowLayout() {
        return 0;
    }

    /** @return the layout that the scrollable cells of a row go into (inside the row layout). */
    public int getScrollableRowLayout() {
        return 0;
    }

    /** @return the id, in the row layout, of the view that holds the scrollable cells. */
    public int getScrollableRowId() {
        return View.NO_ID;
    }

    /** Told when the user taps a row. */
    public void onRowClick(EditableRow row) {
    }

    /** @return true when the table shows a footer under the given number of rows. */
    public boolean showFooterForRows(int rowNum) {
        return false;
    }

    /** @return the view type of the item at the position; null counts as a plain row. */
    public Integer resolveViewType(int position, int itemCount, int headerRows) {
        return ROW_VIEW_TYPE;
    }

    @Override
    public int getItemViewType(int position) {
        final Integer type = resolveViewType(position, getItemCount(), 0);
        return type != null ? type : ROW_VIEW_TYPE;
    }

    @Override
    public int getItemCount() {
        return getRows().size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View rowView;
        if (getFixedRowLayout() != 0) {
            rowView = inflater.inflate(getFixedRowLayout(), parent, false);
        } else {
            final FixedColumnRowLayout row = new FixedColumnRowLayout(parent.getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            rowView = row;
        }
        if (m_minHeightProvider != null) {
            rowView.setMinimumHeight(m_minHeightProvider.minRowHeight());
        }
        ViewGroup scrollable = rowView instanceof ViewGroup ? (ViewGroup) rowView : null;
        if (getScrollableRowId() != View.NO_ID && rowView.findViewById(getScrollableRowId()) instanceof ViewGroup) {
            scrollable = rowView.findViewById(getScrollableRowId());
        }
        final RowHolder holder = new RowHolder(rowView);
        for (int i = 0; i < m_columns.size(); i++) {
            final TableColumn column = m_columns.get(i);
            View cell = column.getCellViewId() > 0 ? rowView.findViewById(column.getCellViewId()) : null;
            if (cell == null) {
                final ViewGroup target = i == 0 || scrollable == null ? (ViewGroup) rowView : scrollable;
                cell = column.cellLayout() != 0
                        ? inflater.inflate(column.cellLayout(), target, false)
                        : new AdjustableTextView(parent.getContext());
                cell.setLayoutParams(new LinearLayout.LayoutParams(
                        m_columnWidth > 0 ? m_columnWidth : column.contentWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
                target.addView(cell);
            }
            final TableViewHolder cellHolder = column.createViewHolder(cell);
            if (cellHolder != null) {
                cellHolder.tableContext(m_tableContext);
                holder.cells().add(cellHolder);
            }
        }
        rowView.setOnClickListener(v -> {
            final int position = holder.getAdapterPosition() != RecyclerView.NO_POSITION
                    ? holder.getAdapterPosition() : holder.position;
            final EditableRow row = getRowAt(position);
            if (row != null) {
                onRowClick(row);
                if (m_rowClickListener != null) {
                    m_rowClickListener.onListItemClick(position, this);
                }
                // a list view's own item click does not see a tap that the row takes
                if (v.getParent() instanceof AdapterView) {
                    ((AdapterView<?>) v.getParent()).performItemClick(v, position, getItemId(position));
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final EditableRow row = getRowAt(position);
        if (holder instanceof RowHolder && row != null) {
            ((RowHolder) holder).bind(row, position);
        }
    }

    /** @return what gives the rows of the view type their minimum height. */
    public RowHeightProvider getRowHeightProvider(int viewType) {
        return m_minHeightProvider;
    }

    /**
     * Readies an inflated row view: its minimum height, and whether its first cell stays in place
     * while the others scroll. @return the group that the row's scrollable cells go into.
     */
    public ViewGroup prepareRowLayout(boolean fixedColumn, View rowView, RowHeightProvider heightProvider, int viewType) {
        if (heightProvider != null) {
            rowView.setMinimumHeight(heightProvider.minRowHeight());
        }
        if (rowView instanceof FixedColumnRowLayout) {
            ((FixedColumnRowLayout) rowView).setFixedColumnEnabled(fixedColumn);
        }
        final View scrollable = getScrollableRowId() != View.NO_ID ? rowView.findViewById(getScrollableRowId()) : null;
        return scrollable instanceof ViewGroup ? (ViewGroup) scrollable : rowView instanceof ViewGroup ? (ViewGroup) rowView : null;
    }

    /**
     * Makes the holders of a row view's cells, one a column: the first column's cell goes into the
     * row itself, the others into the scrollable group; a cell that the layout lacks is added.
     * @param allLegs the row stands for every leg of a combination position (its cells show the
     *                position as a whole, as for any row)
     */
    public RowViewHolders.RowViews createRowHolder(View rowView, ViewGroup scrollable, boolean allLegs) {
        final List<TableViewHolder> cells = new ArrayList<>();
        for (int i = 0; i < m_columns.size(); i++) {
            final TableColumn column = m_columns.get(i);
            View cell = column.getCellViewId() > 0 ? rowView.findViewById(column.getCellViewId()) : null;
            if (cell == null) {
                final ViewGroup target = i == 0 || scrollable == null ? (ViewGroup) rowView : scrollable;
                cell = column.cellLayout() != 0
                        ? LayoutInflater.from(rowView.getContext()).inflate(column.cellLayout(), target, false)
                        : new AdjustableTextView(rowView.getContext());
                cell.setLayoutParams(new LinearLayout.LayoutParams(
                        m_columnWidth > 0 ? m_columnWidth : column.contentWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
                target.addView(cell);
            }
            final TableViewHolder cellHolder = column.createViewHolder(cell);
            if (cellHolder != null) {
                cellHolder.tableContext(m_tableContext);
                cells.add(cellHolder);
            }
        }
        return new RowViewHolders.RowViews(cells);
    }

    /** The columns shown, to find one by its key. */
    public Columns getColumns() {
        return new Columns(m_columns);
    }

    /** The columns of a table, found by key. */
    public static final class Columns {
        private final List<TableColumn> m_columns;

        Columns(List<TableColumn> columns) {
            m_columns = columns;
        }

        /** @return the column of the key, or null when the table shows none. */
        public TableColumn find(String key) {
            for (TableColumn column : m_columns) {
                if (key != null && key.equals(column.key())) {
                    return column;
                }
            }
            return null;
        }
    }

    /**
     * The sort indicator of the table's header: it shows which column the rows are sorted by and in
     * which direction, without sorting them (the server sorts them, see {@link #onSort}).
     */
    public class SortHeader {
        /** @param inverted the sort is the inverted one of the column (the header marks only column and direction) */
        public void showSort(TableColumn column, boolean ascending, boolean inverted) {
            m_sortColumn = column;
            m_sortAscending = ascending;
        }

        public void clearSort() {
            m_sortColumn = null;
            m_sortAscending = true;
        }
    }

    public TableColumn sortColumn() {
        return m_sortColumn;
    }

    public boolean isSortAscending() {
        return m_sortAscending;
    }

    /**
     * Sorts the rows by the column's values (a null ascending sorts ascending); rows without a
     * value go last. @return true when the rows were sorted.
     */
    public boolean onSort(TableColumn column, Boolean ascending, boolean isInverted, boolean isManual) {
        if (column == null) {
            return false;
        }
        m_sortColumn = column;
        m_sortAscending = ascending == null || ascending;
        final boolean numeric = column.sortMode() == SortMode.NUMERIC;
        final Comparator<Object> byValue = (a, b) -> compareValues(column.getValue((EditableRow) a),
                column.getValue((EditableRow) b), numeric, m_sortAscending);
        final List rows = getRows();
        @SuppressWarnings("unchecked")
        final List<Object> sortable = (List<Object>) rows;
        Collections.sort(sortable, byValue);
        notifyDataSetChanged();
        return true;
    }

    static int compareValues(Object a, Object b, boolean numeric, boolean ascending) {
        if (a == null || b == null) {
            return a == b ? 0 : (a == null ? 1 : -1);
        }
        int result;
        if (numeric) {
            final Double da = toNumber(a);
            final Double db = toNumber(b);
            if (da == null || db == null) {
                return da == db ? 0 : (da == null ? 1 : -1);
            }
            result = Double.compare(da, db);
        } else {
            result = String.valueOf(a).compareToIgnoreCase(String.valueOf(b));
        }
        return ascending ? result : -result;
    }

    private static Double toNumber(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        final String text = String.valueOf(value).replace(",", "").replace("%", "").trim();
        try {
            return Double.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
