package zenralio.shared.ui.table;

import rows.EditableRow;

/**
 * The row whose value a cell formats (the formatter reads the row's kind, e.g. whether it is a
 * header row).
 */
public final class RowValueSource {

    private final EditableRow m_row;

    private RowValueSource(EditableRow row) {
        m_row = row;
    }

    public static RowValueSource from(EditableRow row) {
        return new RowValueSource(row);
    }

    public EditableRow row() {
        return m_row;
    }
}
