package messages;

import java.util.List;

import app.brarovia.FieldTags;

/**
 * One reply of the server: its fields (the header) and the raw body it was read from. Replies
 * that report a failure carry the error code and text fields.
 */
public class ApiError {
    private final String m_raw;
    private final AnnotationResult m_fields;

    public ApiError(String raw) {
        m_raw = raw;
        m_fields = AnnotationResult.parse(raw);
    }

    public ApiError(AnnotationResult fields) {
        m_fields = fields == null ? new AnnotationResult() : fields;
        m_raw = m_fields.encode();
    }

    public AnnotationResult fields() { return m_fields; }
    public AnnotationResult getFields() { return m_fields; }
    public AnnotationResult header() { return m_fields; }
    public AnnotationResult getHeader() { return m_fields; }
    public AnnotationResult getMessage() { return m_fields; }
    public AnnotationResult getMessageType() { return m_fields; }
    public List<MessageType> groups() { return m_fields.groups(); }
    public AnnotationResult getType() { return m_fields; }
    public String getTypeName() { return m_fields.getType(); }
    public String getRaw() { return m_raw; }
    public String getData() { return m_raw; }
    public String getPayload() { return FieldTags.DATA.getString(m_fields); }
    public String getRequestId() { return m_fields.getRequestId(); }
    public String getValue(int tag) { return m_fields.getString(tag); }

    public boolean isError() {
        return m_fields.has(FieldTags.ERROR_CODE.getId()) || m_fields.has(FieldTags.ERROR_TEXT.getId());
    }

    public String errorText() { return FieldTags.ERROR_TEXT.getString(m_fields); }

    /** Writes into this reply's fields (e.g. to turn it into another error before it is delivered). */
    public api.OrderRequestBuilder toBuilder() { return new api.OrderRequestBuilder(m_fields); }

    @Override
    public String toString() {
        return m_fields.toString();
    }
}
