package zenralio.shared.ui.table;

/** The cells of list rows. */
public final class TableCells {
    private TableCells() {
    }

    /** @return the plain row cell: it shows the table's columns. */
    public static TableCell createDefault() {
        return new TableCell(null);
    }
}
