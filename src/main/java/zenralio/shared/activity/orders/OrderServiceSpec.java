package zenralio.shared.activity.orders;

import app.brarovia.FieldTags;

import messages.ApiError;

/**
 * The service named in an order error (its id, the order it is about and its options), through
 * which the user may ask for an explanation of the error.
 */
public class OrderServiceSpec {
    private final String m_serviceId;
    private final String m_orderId;
    private final String m_options;

    public OrderServiceSpec(String serviceId, String orderId, String options) {
        m_serviceId = serviceId;
        m_orderId = orderId;
        m_options = options;
    }

    /** The service of an error reply; null when the reply names none. */
    public static OrderServiceSpec fromReply(ApiError reply) {
        String id = reply == null ? null : reply.getValue(FieldTags.ERROR_ID.getId());
        return id == null ? null : new OrderServiceSpec(id, reply.getValue(FieldTags.ORDER_ID.getId()), reply.getValue(FieldTags.OPTIONS.getId()));
    }

    public String serviceId() { return m_serviceId; }
    public String orderId() { return m_orderId; }
    public String options() { return m_options; }
}
