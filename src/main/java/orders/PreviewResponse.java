package orders;

import app.brarovia.FieldTags;
import messages.ApiError;

/**
 * The server's answer to a close-all-positions message (see OrderMessages): the text that
 * describes the orders, the link of the cost report when the server made one, and the status and
 * ids of submitted orders, or the reason of a refusal.
 */
public class PreviewResponse {

    private final ApiError m_reply;

    public PreviewResponse(ApiError reply) {
        m_reply = reply;
    }

    public boolean hasCostReport() {
        final String report = getCostReport();
        return report != null && report.length() > 0;
    }

    /** The link of the cost report of closing the positions. */
    public String getCostReport() {
        return FieldTags.COST_REPORT.getString(m_reply.getFields());
    }

    public String getText() {
        return FieldTags.TEXT.getString(m_reply.getFields());
    }

    public boolean isError() {
        return m_reply.isError();
    }

    public String getErrorText() {
        return m_reply.errorText();
    }

    /** The ids of the orders that were submitted, comma separated. */
    public String getOrderIds() {
        return FieldTags.ORDER_ID.getString(m_reply.getFields());
    }

    public String getStatus() {
        return FieldTags.ORDER_STATUS.getString(m_reply.getFields());
    }

    public String getKind() {
        return FieldTags.REQUEST_KIND.getString(m_reply.getFields());
    }

    @Override
    public String toString() {
        return "PreviewResponse[" + m_reply + "]";
    }
}
