package spreaddata;

import org.json.JSONObject;

/** One leg of a futures spread as the server sends it: the contract and whether it is bought. */
public class SpreadLegInfo {
    private final String m_conid;
    private final String m_description;
    private final boolean m_buy;

    public SpreadLegInfo(JSONObject json) {
        m_conid = json.optString("conid", null);
        m_description = json.optString("description", "");
        m_buy = "BUY".equalsIgnoreCase(json.optString("side"));
    }

    public String getConid() {
        return m_conid;
    }

    public String getDescription() {
        return m_description;
    }

    public boolean isBuy() {
        return m_buy;
    }
}
