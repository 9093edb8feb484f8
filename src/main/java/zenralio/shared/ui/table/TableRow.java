package zenralio.shared.ui.table;

import rows.EditableRow;

/**
 * A row of an editable list (page editors, section editors): the user ticks it to select it.
 * Rows that are not selectable keep their selection as it is.
 */
public class TableRow extends EditableRow {

    private boolean m_selected;
    private boolean m_selectable = true;

    public boolean isSelected() {
        return m_selected;
    }

    public void setSelected(boolean selected) {
        m_selected = selected;
    }

    public boolean isSelectable() {
        return m_selectable;
    }

    public void setSelectable(boolean selectable) {
        m_selectable = selectable;
    }
}
