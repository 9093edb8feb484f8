package zenralio.shared.ui.table;

import android.view.View;

import java.util.List;

/**
 * The parts a table row's view holder is made of, for tables that build their row holders step by
 * step (the positions table, PortfolioTableAdapter): the cell holders of a row view
 * ({@link TableAdapter#createRowHolder}) and the row holder made from them.
 */
public final class RowViewHolders {

    private RowViewHolders() {
    }

    /** The holders of one row view's cells, one a column, in column order. */
    public static class RowViews {
        private final List<TableViewHolder> m_cells;

        public RowViews(List<TableViewHolder> cells) {
            m_cells = cells;
        }

        public List<TableViewHolder> cells() {
            return m_cells;
        }
    }

    /** A row holder made of its row view's cell holders; the adapter binds it like any row holder. */
    public static class RowHolder extends TableAdapter.RowHolder {

        /**
         * @param expanded the row's expanded part (the details shown under it); null for a row that
         *                 does not expand, and the tables of this app expand none
         */
        public RowHolder(View view, RowViews views, ExpandedRowData expanded) {
            super(view);
            cells().addAll(views.cells());
        }
    }
}
