package zenralio.shared.ui.table;

/**
 * A table adapter whose rows are of type T; a list view shows it through its ListAdapter side
 * (getCount, getItem, getView), a recycler view through its RecyclerView.Adapter side.
 */
public abstract class BaseTableAdapter<T> extends TableAdapter {

    public BaseTableAdapter(TableContext tableContext, TableModel model, int columnWidth, int borderColor,
                            int lastRightBorderColor, RowHeightProvider minHeightProvider) {
        super(tableContext, model, columnWidth, borderColor, lastRightBorderColor, minHeightProvider);
    }
}
