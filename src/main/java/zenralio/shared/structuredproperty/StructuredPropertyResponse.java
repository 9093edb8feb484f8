package zenralio.shared.structuredproperty;

import org.json.JSONException;
import org.json.JSONObject;

/** A structured property the server sent: its title and body text. */
public class StructuredPropertyResponse {
    private final String m_title;
    private final String m_body;

    public StructuredPropertyResponse(String title, String body) {
        m_title = title;
        m_body = body;
    }

    /** The property from the reply's JSON ({"title": ..., "body": ...}). */
    public static StructuredPropertyResponse fromJson(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        return new StructuredPropertyResponse(o.optString("title", ""), o.optString("body", ""));
    }

    public String getTitle() {
        return m_title;
    }

    public String getBody() {
        return m_body;
    }
}
