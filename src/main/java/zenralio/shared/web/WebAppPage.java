package zenralio.shared.web;

/**
 * The page a web app's WebView has finished loading: its URL and title.
 */
public class WebAppPage {
    private final String m_url;
    private final String m_title;

    public WebAppPage(String url, String title) {
        m_url = url;
        m_title = title;
    }

    public String url() {
        return m_url;
    }

    public String title() {
        return m_title;
    }

    @Override
    public String toString() {
        return "WebAppPage[" + m_url + "]";
    }
}
