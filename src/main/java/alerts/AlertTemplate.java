package alerts;

import java.io.Serializable;

/**
 * A template of an alert the alert entry screen fills in: its type, its condition
 * ("symbol@exchange"), the screen it came from (source) and how it was started (origin).
 */
public class AlertTemplate implements Serializable {

    private final String m_type;
    private final String m_condition;
    private final String m_source;
    private final String m_origin;

    private AlertTemplate(Builder builder) {
        m_type = builder.m_type;
        m_condition = builder.m_condition;
        m_source = builder.m_source;
        m_origin = builder.m_origin;
    }

    public String type() { return m_type; }
    public String condition() { return m_condition; }
    public String source() { return m_source; }
    public String origin() { return m_origin; }

    public static class Builder {
        private String m_type;
        private String m_condition;
        private String m_source;
        private String m_origin;

        public Builder setType(String type) { m_type = type; return this; }
        public Builder setCondition(String condition) { m_condition = condition; return this; }
        public Builder setSource(String source) { m_source = source; return this; }
        public Builder setOrigin(String origin) { m_origin = origin; return this; }

        public AlertTemplate build() {
            return new AlertTemplate(this);
        }
    }
}
