package zenralio.shared.ui.table;

import android.view.Gravity;
import android.view.View;

/**
 * A column that fills its cell in the row layout (no header label, no own cell layout); it
 * names the market data fields it shows.
 */
public class TableRowBase extends TableColumn {

    private static final Integer[] NO_TYPES = new Integer[0];

    public TableRowBase() {
        super("", 0, Gravity.START, View.NO_ID, new String[] { "" });
    }

    /** @return the market data fields (column ids) this column shows. */
    public Integer[] getSupportedTypes() {
        return NO_TYPES;
    }
}
