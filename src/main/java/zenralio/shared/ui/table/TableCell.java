package zenralio.shared.ui.table;

import java.util.Arrays;
import java.util.List;

/**
 * The columns that one kind of list row shows. A cell without columns of its own shows the
 * table's columns.
 */
public class TableCell {
    private final List<TableColumn> m_columns;

    public TableCell(List<TableColumn> columns) {
        m_columns = columns;
    }

    public static List<TableColumn> columnsOf(TableColumn... columns) {
        return Arrays.asList(columns);
    }

    /** @return the cell's columns; null for the table's columns. */
    public List<TableColumn> columns() {
        return m_columns;
    }
}
