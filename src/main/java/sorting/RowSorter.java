package sorting;

import android.content.Context;

import java.util.Collections;
import java.util.List;

import zenralio.shared.ui.table.TableDataSource;

/**
 * Puts the rows of a table in their shown order. The base order is the order of the source
 * (reversed when inverted); subclasses sort by their own rules.
 */
public class RowSorter {
    private final boolean m_inverted;

    public RowSorter(Context context, TableDataSource source, boolean inverted) {
        m_inverted = inverted;
    }

    /** @return the rows in the base order. */
    public List sortRows(List rows) {
        if (m_inverted) {
            Collections.reverse(rows);
        }
        return rows;
    }
}
