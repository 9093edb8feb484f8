package bulletin;

/**
 * One bulletin of the server: its id, its HTML text and whether the user has read it.
 */
public class Bulletin {

    private final int m_id;
    private final String m_html;
    private boolean m_read;

    public Bulletin(int id, String html) {
        m_id = id;
        m_html = html != null ? html : "";
    }

    public int getId() {
        return m_id;
    }

    public String getHtml() {
        return m_html;
    }

    public boolean isRead() {
        return m_read;
    }

    public void setRead(boolean read) {
        m_read = read;
    }
}
