package zenralio.shared.ui.table;

import rows.EditableRow;

/**
 * An update of the expanded part of a row (the details shown under it while it is expanded).
 */
public class ExpandedRowData {

    private final EditableRow m_row;

    public ExpandedRowData(EditableRow row) {
        m_row = row;
    }

    /** @return the expanded row that the update is for. */
    public EditableRow row() {
        return m_row;
    }
}
