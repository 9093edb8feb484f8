package o8;

import quotemodel.QuotesModel;

/**
 * Applies a column layout to a quotes page: the page's rows are then subscribed with the fields
 * of that layout.
 */
public class LayoutSubscriber {

    private final QuotesModel m_page;
    private final String m_layoutType;

    private LayoutSubscriber(QuotesModel page, String layoutType) {
        m_page = page;
        m_layoutType = layoutType;
    }

    public static LayoutSubscriber create(QuotesModel page, String layoutType) {
        return new LayoutSubscriber(page, layoutType);
    }

    public void apply() {
        if (m_page != null) {
            m_page.setLayoutType(m_layoutType);
        }
    }
}
