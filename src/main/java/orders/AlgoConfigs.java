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

        /** The strategy's parameters, from its details ("params"); none before the details came. */
        public List<AlgoParamConfig> params() {
            List<AlgoParamConfig> list = new ArrayList<>();
            JSONArray array = m_details != null ? m_details.optJSONArray("params") : null;
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.optJSONObject(i);
                    if (o != null) {
                        list.add(new AlgoParamConfig(o));
                    }
                }
            }
            return list;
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

    /**
     * One parameter of a strategy: its key and name, its value class ("Boolean", "Double",
     * "Integer", "String" or "Time"), default, bounds, choices, help text, and the rules that hide
     * or fix it for an order type.
     */
    public static class AlgoParamConfig {
        private final JSONObject m_json;

        public AlgoParamConfig(JSONObject json) {
            m_json = json;
        }

        private String text(String name) {
            return m_json.isNull(name) ? null : m_json.optString(name, null);
        }

        public String key() { return text("key"); }
        public String displayName() { String n = text("displayName"); return n != null ? n : key(); }
        public String className() { return text("className"); }
        public String defaultValue() { return text("defaultValue"); }
        public String minValue() { return text("minValue"); }
        public String maxValue() { return text("maxValue"); }
        public boolean isRequired() { return m_json.optBoolean("required", false); }
        public String info() { return text("info"); }

        /** The values a text parameter may be picked from; empty when it is typed freely. */
        public List<String> options() {
            List<String> list = new ArrayList<>();
            JSONArray array = m_json.optJSONArray("options");
            for (int i = 0; array != null && i < array.length(); i++) {
                list.add(array.optString(i));
            }
            return list;
        }

        public List<AlgoParamRule> conditions() {
            List<AlgoParamRule> list = new ArrayList<>();
            JSONArray array = m_json.optJSONArray("conditions");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject o = array.optJSONObject(i);
                if (o != null) {
                    list.add(new AlgoParamRule(OrderTypeToken.fromKey(o.optString("orderType", null)),
                            o.optBoolean("hidden", false), o.isNull("value") ? null : o.optString("value", null)));
                }
            }
            return list;
        }

        @Override
        public String toString() {
            return "AlgoParamConfig" + m_json;
        }
    }

    /** For orders of one type, a parameter is hidden, or fixed to a value. */
    public static class AlgoParamRule {
        private final OrderTypeToken m_orderType;
        private final boolean m_hidden;
        private final String m_value;

        public AlgoParamRule(OrderTypeToken orderType, boolean hidden, String value) {
            m_orderType = orderType;
            m_hidden = hidden;
            m_value = value;
        }

        public OrderTypeToken orderType() { return m_orderType; }
        public boolean isHidden() { return m_hidden; }
        public String value() { return m_value; }

        @Override
        public String toString() {
            return "AlgoParamRule[" + m_orderType + (m_hidden ? ", hidden" : "") + (m_value != null ? ", " + m_value : "") + "]";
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
