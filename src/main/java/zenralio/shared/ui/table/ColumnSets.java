package zenralio.shared.ui.table;

import java.util.Collections;
import java.util.List;

import app.orders.rows.OrderRowHolderFactory;

/**
 * The column sets of the tables' rows.
 */
public final class ColumnSets {
    private ColumnSets() {
    }

    /** The columns of an order row: one column whose cell is the whole row, bound by an order cell holder. */
    public static List<TableColumn> defaultColumns() {
        return Collections.singletonList(new OrderRowHolderFactory());
    }
}
