package zenralio.shared.ui.table;

/**
 * A column as a table layout lists it: primary columns show the current value, secondary ones
 * the previous value of the same field.
 */
public final class ColumnDescriptor {

    private final TableColumn m_column;
    private final boolean m_primary;

    private ColumnDescriptor(TableColumn column, boolean primary) {
        m_column = column;
        m_primary = primary;
    }

    public static ColumnDescriptor primary(TableColumn column) {
        return new ColumnDescriptor(column, true);
    }

    public static ColumnDescriptor secondary(TableColumn column) {
        return new ColumnDescriptor(column, false);
    }

    public TableColumn column() {
        return m_column;
    }

    public boolean isPrimary() {
        return m_primary;
    }
}
