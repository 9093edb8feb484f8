package alertdata;

import java.util.ArrayList;
import java.util.List;

/**
 * An alert handed to the alert entry screen built from template items instead of conditions;
 * otherwise it is the screen's alerts.AlertData (title, text, active, edited alert id, repeatable).
 */
public class AlertData extends alerts.AlertData {

    private final ArrayList<AlertItem> m_items;

    public AlertData(String title, String text, List<AlertItem> items, boolean active, String alertId, boolean repeatable) {
        super(title, text, null, active, alertId, repeatable);
        m_items = items != null ? new ArrayList<>(items) : new ArrayList<>();
    }

    public List<AlertItem> items() {
        return m_items;
    }
}
