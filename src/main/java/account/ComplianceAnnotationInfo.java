package account;

import app.brarovia.FieldTags;

/**
 * A compliance note the server attaches to a contract or an order (for example funds on hold):
 * its annotation id, status and text.
 */
public class ComplianceAnnotationInfo {
    private final String m_annotationId;
    private final String m_status;
    private final String m_text;

    public ComplianceAnnotationInfo(String annotationId, String status, String text) {
        m_annotationId = annotationId;
        m_status = status;
        m_text = text;
    }

    /** The note of an update, or null when the update carries none. */
    public static ComplianceAnnotationInfo from(Object data) {
        String info = FieldTags.COMPLIANCE_INFO.getString(data);
        if (info == null || info.length() == 0) {
            return null;
        }
        // "id;status;text" - status and text are optional
        String[] parts = info.split(";", 3);
        return new ComplianceAnnotationInfo(parts[0], parts.length > 1 ? parts[1] : null, parts.length > 2 ? parts[2] : null);
    }

    public String getAnnotationId() { return m_annotationId; }
    /** The note's status: 0 none (nothing to show), 1 and 2 the two levels of the note's icon; 0 when unreadable. */
    public int getStatus() {
        try {
            return m_status == null ? 0 : Integer.parseInt(m_status.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
    public String getText() { return m_text; }

    @Override
    public String toString() {
        return m_annotationId + ";" + (m_status == null ? "" : m_status) + ";" + (m_text == null ? "" : m_text);
    }
}
