package ic;

import app.brarovia.FieldTags;

import messages.AnnotationResult;
import messages.ApiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The order preview ("what if") request (control.AppConfig.requestOrderPreview): the fields of an
 * order (orders.OrderRequest.fillPreviewRequest) under the preview message type. The server answers
 * with the order's value, commission and total, read by OrderPreviewData.
 */
public class OrderPreviewRequest extends AnnotationResult {
    public static final String MESSAGE_TYPE = "OP";

    public OrderPreviewRequest() {
        super(MESSAGE_TYPE);
    }

    /** Adds one field (a tag value). */
    public OrderPreviewRequest addField(FieldTags.TagValue field) {
        add(field);
        return this;
    }

    /** The server's answer to a preview: value, commission, total and the notes that come with them. */
    public static class OrderPreviewData {
        private final AnnotationResult m_fields;
        private JSONObject m_costReport;

        /** An empty preview: nothing came (not sent, failed or timed out). */
        public OrderPreviewData() {
            this(null);
        }

        public OrderPreviewData(AnnotationResult fields) {
            m_fields = fields;
        }

        public static OrderPreviewData fromReply(ApiError reply) {
            return new OrderPreviewData(reply == null ? null : reply.fields());
        }

        private String field(FieldTags.TagHandler tag) {
            return m_fields == null ? null : m_fields.getString(tag.getId());
        }

        /** True when the server answered with the order's amounts. */
        public boolean isValid() {
            return m_fields != null && field(FieldTags.ERROR_TEXT) == null && field(FieldTags.AMOUNT_DISPLAY) != null;
        }

        public boolean isSuccess() { return isValid(); }

        /** The order's value (quantity times price). */
        public String orderValue() { return field(FieldTags.AMOUNT_DISPLAY); }
        public String commission() { return field(FieldTags.COST_REPORT); }
        /** Value and commission together. */
        public String total() { return field(FieldTags.MARGIN_INFO); }
        public String currency() { return field(FieldTags.CURRENCY); }
        /**
         * The account's balances before, changed by and after the order (three texts: current,
         * change, post-trade), sent in the preview's data object under "balances"; null when the
         * preview has none.
         */
        public String[] initialMargin() { return balance("initialMargin"); }
        public String[] maintenanceMargin() { return balance("maintenanceMargin"); }
        public String[] equityWithLoan() { return balance("equityWithLoan"); }

        private String[] balance(String key) {
            JSONObject data = getCostReport();
            org.json.JSONArray values = data == null || data.optJSONObject("balances") == null ? null
                    : data.optJSONObject("balances").optJSONArray(key);
            if (values == null || values.length() < 3) {
                return null;
            }
            String[] texts = new String[values.length()];
            for (int i = 0; i < texts.length; i++) {
                texts[i] = values.optString(i);
            }
            return texts;
        }

        /** The warnings of the preview, one a line (a new list each call). */
        public java.util.List<String> warnings() { return lines(field(FieldTags.NOTICE)); }
        /** The reasons the preview failed, one a line. */
        public java.util.List<String> errors() { return lines(field(FieldTags.ERROR_TEXT)); }
        /** The note on the contract that the order preview shows, or null. */
        public String contractClarification() { return field(FieldTags.CLARIFICATION); }
        /** The preview's note on the order itself (its notice), or null when it has none. */
        public model.OrderMessage orderClarification() {
            String text = field(FieldTags.NOTICE);
            return text == null ? null : new model.OrderMessage(null, text);
        }
        /** True when the preview's cost report marks the order as not taxable. */
        public boolean isNonTaxable() {
            JSONObject report = getCostReport();
            return report != null && report.optBoolean("nonTaxable");
        }

        private static java.util.List<String> lines(String text) {
            java.util.List<String> list = new java.util.ArrayList<>();
            if (text != null) {
                for (String line : text.split("\n")) {
                    if (!line.trim().isEmpty()) {
                        list.add(line.trim());
                    }
                }
            }
            return list;
        }

        /** The warnings of the preview, one a line; empty when there are none. */
        public java.util.List<String> getMessages() {
            return warnings();
        }

        /** The warnings of the preview (same as getMessages). */
        public java.util.List<String> getWarnings() {
            return getMessages();
        }

        /** The title the warnings are shown under, or null. */
        public String getWarningTitle() {
            return field(FieldTags.TITLE);
        }

        /** Seconds the cost report (its "timeout") may take to be saved before the order goes out, or null. */
        public Integer getTimeout() {
            JSONObject report = getCostReport();
            return report != null && report.has("timeout") ? Integer.valueOf(report.optInt("timeout")) : null;
        }
        /** 1 when the preview carries a warning, else 0. */
        public int getMessageLevel() { return field(FieldTags.NOTICE) == null ? 0 : 1; }

        public boolean hasEuCostReport() { return getCostReport() != null; }
        public JSONObject euCostReport() { return getCostReport(); }

        /** The cost report sent with the preview (JSON in DATA), or the one set later; null if none. */
        public JSONObject getCostReport() {
            if (m_costReport == null) {
                String text = field(FieldTags.DATA);
                if (text != null && text.trim().startsWith("{")) {
                    try {
                        m_costReport = new JSONObject(text);
                    } catch (JSONException e) {
                        return null;
                    }
                }
            }
            return m_costReport;
        }

        public void setCostReport(JSONObject costReport) { m_costReport = costReport; }

        /** True when the preview carries a note on a currency conversion of the order's amounts. */
        public static boolean hasCurrencyConversion(OrderPreviewData data) {
            return data != null && data.field(FieldTags.EXCHANGE_NOTE) != null;
        }

        @Override
        public String toString() {
            return "OrderPreviewData" + (m_fields == null ? "[]" : m_fields.toString());
        }
    }

    /** The same answer, under the name some callers use. */
    public static class PreviewData extends OrderPreviewData {
        public PreviewData() {
            super();
        }

        public PreviewData(AnnotationResult fields) {
            super(fields);
        }
    }

    /** The preview of a currency conversion: what the order costs and what it changes. */
    public static class ImpactData extends OrderPreviewData {
        public ImpactData(AnnotationResult fields) {
            super(fields);
        }
    }
}
