package spreaddata;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A spread of a kind at one ratio of its legs (e.g. "1:1"): the spread's contract and its legs. */
public class SpreadRatio {
    private final String m_ratio;
    private final String m_conid;
    private final List<SpreadLegInfo> m_legs = new ArrayList<>();

    public SpreadRatio(JSONObject json) {
        m_ratio = json.optString("ratio", "");
        m_conid = json.optString("conid", null);
        JSONArray legs = json.optJSONArray("legs");
        for (int i = 0; legs != null && i < legs.length(); i++) {
            m_legs.add(new SpreadLegInfo(legs.optJSONObject(i)));
        }
    }

    public String getRatio() {
        return m_ratio;
    }

    /** The spread's own contract (a combination of the legs). */
    public String getConid() {
        return m_conid;
    }

    public List<SpreadLegInfo> getLegs() {
        return m_legs;
    }
}
