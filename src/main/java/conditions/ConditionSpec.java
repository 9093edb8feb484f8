package conditions;

import java.io.Serializable;

/**
 * One alert condition: the watched field's code, the operator (">=", "<="), the value to compare
 * with and how often the alert may fire ("n": once).
 */
public class ConditionSpec implements Serializable {

    private final String m_field;
    private final String m_operator;
    private final String m_value;
    private final String m_frequency;

    public ConditionSpec(AlertBuilder builder) {
        m_field = builder.m_field;
        m_operator = builder.m_operator;
        m_value = builder.m_value;
        m_frequency = builder.m_frequency;
    }

    public String field() {
        return m_field;
    }

    public String operator() {
        return m_operator;
    }

    public String value() {
        return m_value;
    }

    public String frequency() {
        return m_frequency;
    }

    /** Collects a condition's parts before it is built. */
    public static class AlertBuilder {
        private String m_field;
        private String m_operator;
        private String m_value;
        private String m_frequency;

        public AlertBuilder setField(String field) {
            m_field = field;
            return this;
        }

        public AlertBuilder setOperator(String operator) {
            m_operator = operator;
            return this;
        }

        public AlertBuilder setValue(String value) {
            m_value = value;
            return this;
        }

        public AlertBuilder setFrequency(String frequency) {
            m_frequency = frequency;
            return this;
        }

        public ConditionSpec build() {
            return new ConditionSpec(this);
        }
    }
}
