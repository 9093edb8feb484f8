package zenralio.shared.activity.orders;

import app.resources.AndroidResources;
import app.resources.ids.StringIds;

/** The kinds of rows of a ticket drop-down list: a row of an item, or the decision-maker row that opens the settings. */
public enum DropDownRowType {
    ITEM(0, 0),
    DECISION_MAKER(1, StringIds.edit_decision_maker);

    private final int m_id;
    private final int m_textId;

    DropDownRowType(int id, int textId) {
        m_id = id;
        m_textId = textId;
    }

    /** The row type as the list's view type. */
    public int id() {
        return m_id;
    }

    /** The fixed text of the row; null for rows that show their item. */
    public String displayString() {
        return m_textId != 0 ? AndroidResources.getString(m_textId) : null;
    }
}
