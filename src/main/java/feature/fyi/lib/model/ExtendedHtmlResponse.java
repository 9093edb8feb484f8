/*
 * Pairs a notification id with its extended HTML. FyiApiClient fills the HTML from the "html"
 * field and leaves it null when that field is missing.
 */
package feature.fyi.lib.model;

/** The extended HTML body of one notification. */
public class ExtendedHtmlResponse {

    private final String m_id;
    private final String m_html;

    public ExtendedHtmlResponse(String id, String html) {
        m_id = id;
        m_html = html;
    }

    public String getId() {
        return m_id;
    }

    public String getHtml() {
        return m_html;
    }
}
