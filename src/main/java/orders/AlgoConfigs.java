package orders;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The algo strategies the server offers for a contract, each with its parameters' details. */
public class AlgoConfigs {

    /** One algo strategy: its id, its display name and, once asked for, its details. */
    public static class AlgoConfig {
        private final String m_id;
        private final String m_name;
        private JSONObject m_details;

        public AlgoConfig(String id, String name) {
            m_id = id;
            m_name = name;
        }

        public String getId() {
            return m_id;
        }

        public String getName() {
            return m_name;
        }

        public JSONObject getDetails() {
            return m_details;
        }

        public void setDetails(JSONObject details) {
            m_details = details;
        }

        /** One strategy from its JSON object ("id", "name", optional "details"). */
        public static AlgoConfig fromJson(JSONObject o) {
            AlgoConfig config = new AlgoConfig(o.optString("id", null), o.optString("name", null));
            config.setDetails(o.optJSONObject("details"));
            return config;
        }

        @Override
        public String toString() {
            return "AlgoConfig[" + m_id + ", " + m_name + (m_details != null ? ", " + m_details : "") + "]";
        }
    }

    /** The strategies of a JSON array; entries that are not objects are skipped. */
    public static List<AlgoConfig> fromJson(JSONArray array) {
        List<AlgoConfig> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.optJSONObject(i);
                if (o != null) {
                    list.add(AlgoConfig.fromJson(o));
                }
            }
        }
        return list;
    }
}
