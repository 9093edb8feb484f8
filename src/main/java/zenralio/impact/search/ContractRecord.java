package zenralio.impact.search;

import org.json.JSONObject;

/**
 * Contracts of the impact search's instrument lists as the server sends them.
 */
public class ContractRecord {

    /** One instrument of a list: its contract id, underlying symbol, description and key. */
    public static class ContractInfo {
        private final String m_conid;
        private final String m_underlying;
        private final String m_description;
        private final String m_key;

        /** The instrument of one entry of the "contracts" array. */
        public ContractInfo(JSONObject json) {
            m_conid = json.optString("conid");
            m_underlying = json.optString("underlying", json.optString("symbol"));
            m_description = json.optString("description");
            m_key = json.optString("key", m_conid);
        }

        public String getConid() { return m_conid; }
        public String getUnderlying() { return m_underlying; }
        public String getDescription() { return m_description; }
        public String getKey() { return m_key; }

        @Override
        public String toString() {
            return "ContractInfo[" + m_conid + ", " + m_underlying + "]";
        }
    }
}
