package feature.fyi.lib.model;

import ya.PropertyType;

/**
 * One notification (FYI) message: its id, kind, headline and body, when it was sent, whether the
 * user has read it, whether its body opens outside the app, and the disclaimer its kind carries.
 */
public class FYINotification {

    private final String m_id;
    private final String m_typeCode;
    private final String m_headline;
    private final String m_body;
    private final long m_time;
    private final boolean m_external;
    private final boolean m_hasHtml;
    private final PropertyType m_disclaimerProperty;
    private volatile boolean m_read;

    public FYINotification(String id, String typeCode, String headline, String body, long time, boolean read,
                           boolean external, boolean hasHtml, PropertyType disclaimerProperty) {
        m_id = id;
        m_typeCode = typeCode;
        m_headline = headline;
        m_body = body;
        m_time = time;
        m_read = read;
        m_external = external;
        m_hasHtml = hasHtml;
        m_disclaimerProperty = disclaimerProperty;
    }

    public String getId() {
        return m_id;
    }

    public String getTypeCode() {
        return m_typeCode;
    }

    public String getHeadline() {
        return m_headline;
    }

    public String getBody() {
        return m_body;
    }

    public long getTime() {
        return m_time;
    }

    public boolean isRead() {
        return m_read;
    }

    public void setRead(boolean read) {
        m_read = read;
    }

    public boolean isExternal() {
        return m_external;
    }

    public boolean hasExtendedHtml() {
        return m_hasHtml;
    }

    public PropertyType getDisclaimerProperty() {
        return m_disclaimerProperty;
    }
}
