package melneno;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A message the app sends to a hosted web app: its id and data, with the message's own fields
 * filled in by the subclass.
 */
public abstract class WebAppMessage {

    private final String m_id;
    private final Object m_data;

    public WebAppMessage(String id, Object data) {
        m_id = id;
        m_data = data;
    }

    public String id() {
        return m_id;
    }

    public Object data() {
        return m_data;
    }

    /** Puts the message's fields into json. */
    public abstract void fillJson(JSONObject json) throws JSONException;

    /** The message as the web app gets it. */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        fillJson(json);
        return json;
    }
}
