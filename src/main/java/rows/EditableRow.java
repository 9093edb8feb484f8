package rows;

import zenralio.shared.ui.table.TableItem;

/**
 * A row of a table (quote, order, trade, position, dividend rows...). The table binds each of its
 * column cells to the row; subclasses carry the row's data.
 */
public abstract class EditableRow implements TableItem {

    private boolean m_expanded;

    /** @return true while the row shows its expanded part (details under the row). */
    public boolean isExpanded() {
        return m_expanded;
    }

    public void setExpanded(boolean expanded) {
        m_expanded = expanded;
    }

    /** @return true for rows that can show details under them when expanded. */
    public boolean hasDetails() {
        return false;
    }

    /** @return true for rows that the user may edit in place. */
    public boolean isEditable() {
        return false;
    }

    /** @return true for rows that only stand in the list (placeholders); their cells show no text. */
    public boolean isAuxiliary() {
        return false;
    }
}
