package zenralio.shared.activity.orders;

import org.json.JSONException;
import org.json.JSONObject;

/** One price-cap preset of the mid-price order: its name and its fields (as the rules name them). */
public class PriceCapPreset {
    private final String m_name;
    private final JSONObject m_fields;

    public PriceCapPreset(String name, JSONObject fields) {
        m_name = name;
        m_fields = fields != null ? fields : new JSONObject();
    }

    public String getName() { return m_name; }

    public JSONObject getFields() { return m_fields; }

    public static PriceCapPreset fromJson(JSONObject o) throws JSONException {
        return new PriceCapPreset(o.optString("name", null), o.optJSONObject("fields"));
    }
}
