package ui;

import org.json.JSONObject;

/**
 * A wizard (a sequence of pages) that the server asks the app to show.
 */
public class WizardContent {
    private final String m_id;
    private final JSONObject m_data;

    public WizardContent(String id, JSONObject data) {
        m_id = id;
        m_data = data;
    }

    public String getId() {
        return m_id;
    }

    public JSONObject getData() {
        return m_data;
    }
}
