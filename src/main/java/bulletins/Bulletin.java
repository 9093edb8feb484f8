package bulletins;

/** A bulletin (a notice from the server); the app remembers the id of the last one the user read. */
public class Bulletin {
    private final String m_id;

    public Bulletin(String id) {
        m_id = id;
    }

    public String getId() { return m_id; }

    @Override
    public String toString() { return "Bulletin[" + m_id + "]"; }
}
