package zenralio.shared.ui.table;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import sorting.RowSorter;
import zenralio.app.R;

/**
 * A table adapter whose rows are of type T; a list view shows it through its ListAdapter side
 * (getCount, getItem, getView), a recycler view through its RecyclerView.Adapter side.
 * An adapter made for a fragment's list builds each list row from the row's layout and cell:
 * the cell's columns go into the layout's cell_container (else into the row view).
 */
public abstract class BaseTableAdapter<T> extends TableAdapter implements TableDataSource {

    private final Fragment m_fragment;
    private final int m_listRowLayoutId;
    private final TableCell m_cell;

    public BaseTableAdapter(TableContext tableContext, TableModel model, int columnWidth, int borderColor,
                            int lastRightBorderColor, RowHeightProvider minHeightProvider) {
        super(tableContext, model, columnWidth, borderColor, lastRightBorderColor, minHeightProvider);
        m_fragment = null;
        m_listRowLayoutId = 0;
        m_cell = null;
    }

    /** The adapter of a list in the fragment's view: rows of the layout, showing the cell. */
    public BaseTableAdapter(Fragment fragment, int listRowLayoutId, TableCell cell) {
        super(new TableContext.ActivityContext(fragment.getActivity()), new TableModel(), 0, 0, 0, null);
        m_fragment = fragment;
        m_listRowLayoutId = listRowLayoutId;
        m_cell = cell;
    }

    /** @return the view of the fragment's view with the id, or null. */
    public View findView(int id) {
        final View root = m_fragment != null ? m_fragment.getView() : null;
        return root != null ? root.findViewById(id) : null;
    }

    /** Shows the rows as they now are. */
    public void commitRows() {
        notifyDataSetChanged();
    }

    /** Puts the rows in the order of the sorter and shows them. */
    public void resortRows() {
        final List rows = getRows();
        final Context context = m_fragment != null ? m_fragment.getContext() : null;
        final List sorted = createSortingAdapter(context).sortRows(rows);
        if (sorted != rows) {
            final List copy = new ArrayList(sorted);
            rows.clear();
            rows.addAll(copy);
        }
        notifyDataSetChanged();
    }

    public RowSorter createSortingAdapter(Context context) {
        return new RowSorter(context, this, false);
    }

    /** @return what an empty list shows; none by default. */
    public CharSequence getEmptyState() {
        return null;
    }

    public int getRowType(TableRow row) {
        return ROW_VIEW_TYPE;
    }

    public int getRowLayoutId(TableRow row) {
        return m_listRowLayoutId;
    }

    public TableCell getRowCell(TableRow row) {
        return m_cell;
    }

    @Override
    public int getItemViewType(int position) {
        final Object row = getRowAt(position);
        return m_fragment != null && row instanceof TableRow ? getRowType((TableRow) row) : super.getItemViewType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Object item = getRowAt(position);
        if (m_fragment == null || !(item instanceof TableRow)) {
            return super.getView(position, convertView, parent);
        }
        final TableRow row = (TableRow) item;
        final int layoutId = getRowLayoutId(row);
        final TableCell cell = getRowCell(row);
        final Object tag = convertView != null ? convertView.getTag() : null;
        List<TableViewHolder> holders = null;
        View view = convertView;
        if (tag instanceof Object[] && ((Object[]) tag)[0].equals(layoutId) && ((Object[]) tag)[1] == cell) {
            holders = (List<TableViewHolder>) ((Object[]) tag)[2];
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            holders = createCellHolders(view, cell);
            view.setTag(new Object[] { layoutId, cell, holders });
        }
        for (TableViewHolder holder : holders) {
            holder.bindRow(position, row);
        }
        return view;
    }

    private List<TableViewHolder> createCellHolders(View rowView, TableCell cell) {
        final List<TableViewHolder> holders = new ArrayList<>();
        final View found = rowView.findViewById(R.id.cell_container);
        final ViewGroup container = found instanceof ViewGroup ? (ViewGroup) found
                : rowView instanceof ViewGroup ? (ViewGroup) rowView : null;
        final List<TableColumn> columns = cell != null && cell.columns() != null ? cell.columns() : columns();
        for (TableColumn column : columns) {
            View cellView = column.getCellViewId() > 0 ? rowView.findViewById(column.getCellViewId()) : null;
            if ((cellView == null || column.cellLayout() != 0) && container != null) {
                cellView = column.cellLayout() != 0
                        ? LayoutInflater.from(rowView.getContext()).inflate(column.cellLayout(), container, false)
                        : new AdjustableTextView(rowView.getContext());
                cellView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT,
                        Math.max(1, column.getWidth())));
                container.addView(cellView);
            }
            final TableViewHolder holder = column.createViewHolder(cellView);
            if (holder != null) {
                holder.tableContext(getTableContext());
                holders.add(holder);
            }
        }
        return holders;
    }
}
