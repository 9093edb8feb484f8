package api;

import messages.MessageType;

/** Writes fields (by tag key) into a message, replacing earlier values of the same tags. */
public class OrderRequestBuilder {
    private final MessageType m_fields;

    public OrderRequestBuilder(MessageType fields) {
        m_fields = fields;
    }

    public OrderRequestBuilder putString(String key, String value) {
        m_fields.set(Integer.parseInt(key), value);
        return this;
    }

    public OrderRequestBuilder putLong(String key, long value) {
        m_fields.set(Integer.parseInt(key), value);
        return this;
    }
}
