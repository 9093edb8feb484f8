package orders;

import java.util.ArrayList;
import java.util.List;

import app.brarovia.FieldTags;

import messages.ApiError;
import messages.MessageType;

import org.json.JSONException;
import org.json.JSONObject;

import strings.StringUtils;

import utils.ExpiryData;
import utils.MessageBuilder;

/**
 * An order message: the server's question about an order (warning texts, their ids, the answer
 * buttons) and, built with the user's answer, the reply that goes back ("OM").
 */
public class OrderMessage extends MessageType {
    public static final String MESSAGE_TYPE = "OM";
    /** Separates the ids and the texts of one message. */
    public static final String DELIMITER = ";";
    /** Show-state flags of the reply: the dialog was shown, and it offered to copy its text. */
    public static final int FLAG_SHOWN = 1;
    public static final int FLAG_COPY = 2;

    private final String m_title;
    private final Long m_orderId;
    private final List m_messageIds = new ArrayList();
    private final List m_texts = new ArrayList();
    private final List m_keys = new ArrayList();
    private final List m_extraLines = new ArrayList();
    private final ExpiryData m_options;
    private final boolean m_notificationDelivery;
    private final boolean m_confirmation;
    private final JSONObject m_euCostReport;

    /** The question the server sent about an order. */
    public OrderMessage(ApiError reply) {
        super(MESSAGE_TYPE);
        MessageType f = reply.getFields();
        m_title = FieldTags.TITLE.getString(f);
        m_orderId = toLong(FieldTags.ORDER_ID.getString(f));
        addAll(m_messageIds, FieldTags.MESSAGE_ID.getString(f));
        addAll(m_texts, FieldTags.TEXT.getString(f));
        m_keys.addAll(m_messageIds);
        addAll(m_extraLines, FieldTags.NOTICE.getString(f));
        final String buttons = FieldTags.OPTIONS.getString(f);
        m_options = StringUtils.isNotEmpty(buttons) ? MessageBuilder.split(buttons, DELIMITER) : new ExpiryData();
        m_notificationDelivery = false;
        m_confirmation = m_options.size() > 1;
        m_euCostReport = json(FieldTags.COST_REPORT.getString(f));
    }

    /** The user's answer to the message of the order: the pressed button's text (or password). */
    public OrderMessage(String title, Long orderId, String answer, int showState) {
        super(MESSAGE_TYPE);
        m_title = title;
        m_orderId = orderId;
        m_options = new ExpiryData();
        m_notificationDelivery = false;
        m_confirmation = false;
        m_euCostReport = null;
        if (orderId != null) {
            put(FieldTags.ORDER_ID, orderId);
        }
        if (title != null) {
            put(FieldTags.TITLE, title);
        }
        if (answer != null) {
            put(FieldTags.OPTIONS, answer);
        }
        put(FieldTags.REPLY_MESSAGE_ID, showState);
    }

    /** The show-state flags of a reply. */
    public static int computeFlags(boolean shown, boolean copy) {
        return (shown ? FLAG_SHOWN : 0) | (copy ? FLAG_COPY : 0);
    }

    public String title() { return m_title; }
    public Long orderId() { return m_orderId; }
    public List messageIds() { return m_messageIds; }
    public List texts() { return m_texts; }
    public List keys() { return m_keys; }
    public List extraLines() { return m_extraLines; }
    /** The answer buttons. */
    public ExpiryData options() { return m_options; }
    public boolean isNotificationDelivery() { return m_notificationDelivery; }
    public boolean isConfirmation() { return m_confirmation; }
    public JSONObject euCostReport() { return m_euCostReport; }

    private static void addAll(List list, String text) {
        if (StringUtils.isNotEmpty(text)) {
            list.addAll(MessageBuilder.split(text, DELIMITER));
        }
    }

    private static Long toLong(String text) {
        try {
            return StringUtils.isNotEmpty(text) ? Long.valueOf(text) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static JSONObject json(String text) {
        try {
            return text != null && text.trim().startsWith("{") ? new JSONObject(text) : null;
        } catch (JSONException e) {
            return null;
        }
    }
}
