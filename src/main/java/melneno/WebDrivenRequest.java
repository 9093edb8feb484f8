package melneno;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The request a hosted page gets from the app when it is ready: its type ("T"), its payload ("P",
 * filled by fillPayload) and the protocol version ("V").
 */
public abstract class WebDrivenRequest {
    private final String m_type;
    private final String m_version;

    public WebDrivenRequest(String type, String version) {
        m_type = type;
        m_version = version;
    }

    public String type() {
        return m_type;
    }

    public String version() {
        return m_version;
    }

    /** Adds the request's own fields to the payload. */
    public void fillPayload(JSONObject payload) throws JSONException {
    }

    public JSONObject toJson() throws JSONException {
        JSONObject payload = new JSONObject();
        fillPayload(payload);
        JSONObject json = new JSONObject();
        json.put("T", m_type);
        json.put("P", payload);
        if (m_version != null) {
            json.put("V", m_version);
        }
        return json;
    }
}
