package alerts;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An alert handed to the alert entry screen (extra "zenralio.activity.alerts.AlertData"): its
 * title, message text and conditions, whether it is active, the id of the alert it edits (null for
 * a new one) and whether it repeats.
 */
public class AlertData implements Serializable {

    private final String m_title;
    private final String m_text;
    private final ArrayList<AlertCondition> m_conditions;
    private final boolean m_active;
    private final String m_alertId;
    private final boolean m_repeatable;

    public AlertData(String title, String text, List<AlertCondition> conditions, boolean active, String alertId, boolean repeatable) {
        m_title = title;
        m_text = text;
        m_conditions = conditions != null ? new ArrayList<>(conditions) : new ArrayList<>();
        m_active = active;
        m_alertId = alertId;
        m_repeatable = repeatable;
    }

    public String title() {
        return m_title;
    }

    public String text() {
        return m_text;
    }

    public List<AlertCondition> conditions() {
        return m_conditions;
    }

    public boolean isActive() {
        return m_active;
    }

    public String alertId() {
        return m_alertId;
    }

    public boolean isRepeatable() {
        return m_repeatable;
    }
}
