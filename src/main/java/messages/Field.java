package messages;

/** One tag=value field of a raw message, as read from the wire. */
public class Field {
    private final int m_tag;
    private final String m_value;

    public Field(int tag, String value) {
        m_tag = tag;
        m_value = value;
    }

    public int getId() { return m_tag; }
    public int getTag() { return m_tag; }
    public int tagId() { return m_tag; }
    public String getValue() { return m_value; }
    public String value() { return m_value; }

    @Override
    public String toString() {
        return m_tag + "=" + m_value;
    }
}
