package orders;

/**
 * The server's answer to an order request (submit, modify or cancel): the order's id, the
 * message the server sent with it and the orders of the request that failed.
 */
public class BaseLogic {
    private final String m_orderId;
    private final String m_message;
    private final String m_failureList;

    public BaseLogic(String orderId, String message, String failureList) {
        m_orderId = orderId;
        m_message = message;
        m_failureList = failureList;
    }

    public String getOrderId() {
        return m_orderId;
    }

    public String getMessage() {
        return m_message;
    }

    public String getFailureList() {
        return m_failureList;
    }
}
