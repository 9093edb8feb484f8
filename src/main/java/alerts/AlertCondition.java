package alerts;

import java.io.Serializable;

import conditions.ConditionSpec;

/** One condition of an alert, as built with a {@link ConditionSpec.AlertBuilder}. */
public class AlertCondition implements Serializable {

    private final ConditionSpec m_spec;

    public AlertCondition(ConditionSpec.AlertBuilder builder) {
        m_spec = builder.build();
    }

    public ConditionSpec spec() {
        return m_spec;
    }
}
