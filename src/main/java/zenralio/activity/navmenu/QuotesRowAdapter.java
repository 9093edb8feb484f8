package zenralio.activity.navmenu;

import java.util.ArrayList;
import java.util.List;

/**
 * A navigation menu entry that stands for one or more menu item ids; subclasses add their ids.
 */
public class QuotesRowAdapter {
    private final List<String> m_itemIds = new ArrayList<>();

    /** The item ids of the entry (mutable). */
    public List<String> getItemIds() {
        return m_itemIds;
    }
}
