package pb;

/**
 * One link handed out by the server: its id, the page URL and whether the page needs SSO.
 */
public class LinkInfo {
    private final String m_id;
    private final String m_url;
    private final boolean m_ssoRequired;

    public LinkInfo(String id, String url, boolean ssoRequired) {
        m_id = id;
        m_url = url;
        m_ssoRequired = ssoRequired;
    }

    public String getId() {
        return m_id;
    }

    public String getUrl() {
        return m_url;
    }

    public String url() {
        return m_url;
    }

    /** The kind of link (a LinkTypes key) this entry belongs to: its id. */
    public String linkType() {
        return m_id;
    }

    /** The server address the link's pages live under. */
    public String baseUrl() {
        return m_url;
    }

    public boolean isSsoRequired() {
        return m_ssoRequired;
    }

    @Override
    public String toString() {
        return "LinkInfo[" + m_id + ", " + m_url + ", sso=" + m_ssoRequired + "]";
    }
}
