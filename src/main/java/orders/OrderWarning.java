package orders;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.brarovia.FieldTags;

import messages.ApiError;
import messages.MessageType;

import strings.StringUtils;

/**
 * The server's answer to a transmitted order: the order's ids and status, and the warnings the
 * user must accept (by key). A reply for several orders (a bracket) lists one item per order.
 */
public class OrderWarning {
    private final Map m_warnings;
    private final String m_permId;
    private final String m_status;
    private final Long m_orderId;
    private final Long m_childOrderId;
    private final String m_displayId;
    private final List<WarningItem> m_items = new ArrayList<>();

    public OrderWarning(Long orderId, Long childOrderId, String permId, String displayId, String status, Map warnings,
                        String localOrderId) {
        m_orderId = orderId;
        m_childOrderId = childOrderId;
        m_permId = permId;
        m_displayId = displayId;
        m_status = status;
        m_warnings = warnings;
        m_items.add(new WarningItem(localOrderId, orderId, childOrderId, displayId));
    }

    /** The status reply of an order; its notice text, if any, is the one warning to accept. */
    public static OrderWarning fromReply(ApiError reply) {
        final MessageType f = reply.getFields();
        final String id = FieldTags.ORDER_ID.getString(f);
        final Long orderId = toLong(id);
        final String notice = FieldTags.NOTICE.getString(f);
        Map warnings = null;
        if (StringUtils.isNotEmpty(notice)) {
            warnings = new LinkedHashMap();
            warnings.put("notice", new OrderWarningEntry(notice, null, null));
        }
        // The server keeps one id per order: it is also the permanent and the displayed id. The
        // app's own reference of the order (its local id), when the reply names it, matches the
        // answer to the ticket that sent it.
        return new OrderWarning(orderId, null, id, id, FieldTags.ORDER_STATUS.getString(f), warnings,
                FieldTags.ORIGIN_ID.getString(f));
    }

    /** Warnings by key (values are OrderWarningEntry); null when there are none. */
    public Map getWarnings() { return m_warnings; }
    public String getPermId() { return m_permId; }
    public String getStatus() { return m_status; }
    public Long getOrderId() { return m_orderId; }
    public Long getChildOrderId() { return m_childOrderId; }
    public String getDisplayId() { return m_displayId; }
    public Collection<WarningItem> getItems() { return m_items; }

    private static Long toLong(String text) {
        try {
            return StringUtils.isNotEmpty(text) ? Long.valueOf(text) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** One warning: its text, and the service that can explain it (a CQE warning) with its options. */
    public static class OrderWarningEntry {
        private final String m_message;
        private final String m_serviceId;
        private final String m_options;

        public OrderWarningEntry(String message, String serviceId, String options) {
            m_message = message;
            m_serviceId = serviceId;
            m_options = options;
        }

        public String message() { return m_message; }
        public String serviceId() { return m_serviceId; }
        public String options() { return m_options; }
        public boolean isCqe() { return StringUtils.isNotEmpty(m_serviceId); }
    }

    /** The ids of one of the orders the reply is for. */
    public static class WarningItem {
        private final String m_localOrderId;
        private final Long m_orderId;
        private final Long m_childOrderId;
        private final String m_displayId;

        public WarningItem(String localOrderId, Long orderId, Long childOrderId, String displayId) {
            m_localOrderId = localOrderId;
            m_orderId = orderId;
            m_childOrderId = childOrderId;
            m_displayId = displayId;
        }

        public String localOrderId() { return m_localOrderId; }
        public Long orderId() { return m_orderId; }
        public Long childOrderId() { return m_childOrderId; }
        public String displayId() { return m_displayId; }
    }
}
