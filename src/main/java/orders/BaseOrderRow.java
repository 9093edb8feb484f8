package orders;

import java.util.List;

import ordertable.LiveOrdersTable;

import rows.EditableRow;

import zenralio.activity.base.BaseActivityCallbacks;
import zenralio.shared.ui.table.TableColumn;

/**
 * A row of an orders table drawn from its own layout: the screen that shows it, the table it
 * belongs to, the row layout and the columns whose cells fill it.
 */
public abstract class BaseOrderRow extends EditableRow {
    public final BaseActivityCallbacks displayer;
    public final LiveOrdersTable table;
    public final int layoutId;
    public final List<TableColumn> columns;

    public BaseOrderRow(BaseActivityCallbacks displayer, LiveOrdersTable table, int layoutId, List<TableColumn> columns) {
        this.displayer = displayer;
        this.table = table;
        this.layoutId = layoutId;
        this.columns = columns;
    }

    /** True when a tap opens the row's detail area: when the row has details. */
    public boolean isExpandable() {
        return hasDetails();
    }
}
