package zenralio.shared.intro;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One feature intro of the app, found by its id: whether the feature is supported on this
 * build and whether the user has it enabled. Stored as a JSON record with an ID field.
 */
public class IntroDescriptor {
    public static final String ID = "ID";
    public static final String ENABLED = "ENABLED";

    private final String m_id;
    private boolean m_enabled;

    public IntroDescriptor(String id) {
        m_id = id;
    }

    public String getId() {
        return m_id;
    }

    public boolean isSupported() {
        return true;
    }

    public boolean isEnabled() {
        return m_enabled && isSupported();
    }

    public void setEnabled(boolean enabled) {
        m_enabled = enabled;
    }

    /** The record of this intro; null when it has no id to be stored under. */
    public JSONObject toJson() throws JSONException {
        if (m_id == null) {
            return null;
        }
        final JSONObject json = new JSONObject();
        json.put(ID, m_id);
        json.put(ENABLED, m_enabled);
        return json;
    }

    public void loadJson(JSONObject json) throws JSONException {
        if (json.has(ENABLED)) {
            setEnabled(json.getBoolean(ENABLED));
        }
    }

    @Override
    public String toString() {
        return m_id;
    }
}
