package model;

/** One message the server sends about an order (a warning or a confirmation to answer). */
public class OrderMessage {
    private final Long m_id;
    private final String m_text;

    public OrderMessage(Long id, String text) {
        m_id = id;
        m_text = text;
    }

    public Long id() {
        return m_id;
    }

    public String text() {
        return m_text;
    }

    @Override
    public String toString() {
        return m_text;
    }
}
