package zenralio.shared.persistent;

/** The stored data of the last session: the user and the session's data text. */
public class SessionContext {
    private final String m_user;
    private final String m_data;

    public SessionContext(String user, String data) {
        m_user = user;
        m_data = data;
    }

    public String getUser() { return m_user; }
    public String getData() { return m_data; }
}
