package zenralio.shared.ui.table;

import rows.EditableRow;

/**
 * A table over a model whose rows are all of one type (e.g. order rows), shown in a recycler view
 * with the fixed first column.
 */
public abstract class BaseFixedColumnTableModelAdapter<T extends EditableRow> extends TableAdapter {

    public BaseFixedColumnTableModelAdapter(TableContext tableContext, TableModel model) {
        super(tableContext, model, 0, 0, 0, null);
    }

    /** @return the row at the position, or null outside the rows. */
    @SuppressWarnings("unchecked")
    public T getRow(int position) {
        return (T) getRowAt(position);
    }
}
