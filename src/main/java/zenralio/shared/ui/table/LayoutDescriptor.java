package zenralio.shared.ui.table;

import zenralio.shared.activity.quotes.QuotePageType;

/**
 * Which column layout a table shows: the key its columns are kept under (TableLayoutStore) and
 * the kind of page the table lists.
 */
public class LayoutDescriptor {
    private final String m_layoutId;
    private final QuotePageType m_layoutType;

    public LayoutDescriptor(String layoutId, QuotePageType layoutType) {
        m_layoutId = layoutId;
        m_layoutType = layoutType;
    }

    public String layoutId() {
        return m_layoutId;
    }

    public QuotePageType layoutType() {
        return m_layoutType;
    }
}
