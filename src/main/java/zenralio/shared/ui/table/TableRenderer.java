package zenralio.shared.ui.table;

import rows.EditableRow;

/**
 * A column that also gives a text for position rows (the position line under a contract).
 */
public interface TableRenderer {

    /** @return the text shown for the row's position, or null for none. */
    default Object getPositionText(EditableRow row) {
        return null;
    }
}
