package column;

import android.view.Gravity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.Logger;

/**
 * The column descriptors of the web apps and screeners, loaded from the JSON file the server
 * provides: each column's id, description, the market-data field (column id) it shows and the
 * protocol tag it comes from.
 */
public class WebAppColumnsDescriptorWrapper {

    /** One column of the descriptor file. */
    public static class ColumnDescriptor {
        public final String id;
        public final String description;
        public final Integer mktDataField;
        public final Integer fixTag;

        public ColumnDescriptor(String id, String description, Integer mktDataField, Integer fixTag) {
            this.id = id;
            this.description = description;
            this.mktDataField = mktDataField;
            this.fixTag = fixTag;
        }

        public String getId() { return id; }
        public String getDescription() { return description; }

        /** Display name, its shorter alternatives, value format, display rules and gravity of the column. */
        public String displayName = "";
        public List<String> differentNames = new ArrayList<>();
        public String format;
        public List<DisplayRules> displayRules = new ArrayList<>();
        public int gravity = Gravity.END;
        public List<FieldDescriptor> fieldDescriptors = new ArrayList<>();

        public String id() { return id; }
        public Integer columnId() {
            try {
                return Integer.valueOf(id);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        public String description() { return description; }
        public String displayName() { return displayName; }
        public List<String> differentNames() { return differentNames; }
        public String format() { return format; }
        public List<DisplayRules> displayRules() { return displayRules; }
        public int getGravity() { return gravity; }
        public List<FieldDescriptor> fieldDescriptors() { return fieldDescriptors; }
    }

    /** One field a column shows: its protocol tag and its own display rules. */
    public static class FieldDescriptor {
        public final int fixTag;
        public final List<DisplayRules> displayRules;

        public FieldDescriptor(int fixTag, List<DisplayRules> displayRules) {
            this.fixTag = fixTag;
            this.displayRules = displayRules;
        }

        public int fixTag() { return fixTag; }
        public List<DisplayRules> displayRules() { return displayRules; }
    }

    /** How a column's values are shown. */
    public enum DisplayRules {
        NEG_POS, PRICE, MARKET_DATA_TYPE, HALTED, SENSITIVE, IN_THE_MONEY, APPLY_ITALICS, COLOR_FORMATTED, IMAGE, FIXED_WIDTH, INSTRUMENT;

        static List<DisplayRules> parse(JSONArray array) {
            List<DisplayRules> res = new ArrayList<>();
            for (int i = 0; array != null && i < array.length(); i++) {
                try {
                    res.add(valueOf(array.optString(i)));
                } catch (IllegalArgumentException e) {
                    // rules this app does not know are skipped
                }
            }
            return res;
        }
    }

    private static volatile WebAppColumnsDescriptorWrapper s_instance;

    private final Map<String, ColumnDescriptor> m_byId = new ConcurrentHashMap<>();
    private final Map<Integer, Integer> m_fieldByTag = new ConcurrentHashMap<>();

    /** Whether contracts of the security type have market data columns to show (a market data table). */
    public static boolean isSupported(app.contracts2.SecurityType secType) {
        return secType != null && zenralio.shared.ui.table.TableFactory.createTableOrNull(secType.getCode()) != null;
    }

    /** The loaded descriptors, or null before the file was read. */
    public static WebAppColumnsDescriptorWrapper instance() {
        return s_instance;
    }

    /**
     * Reads {"columns":[{"id":..,"description":..,"field":..,"tag":.., "name":.., "names":[..], "format":..,
     * "rules":[..], "field_rules":[..], "align":"start"|"end"}, ...]}; a file that cannot be
     * read leaves the previous descriptors in place.
     */
    public static void initFromJson(String json) {
        try {
            WebAppColumnsDescriptorWrapper w = new WebAppColumnsDescriptorWrapper();
            JSONArray columns = new JSONObject(json).optJSONArray("columns");
            for (int i = 0; columns != null && i < columns.length(); i++) {
                JSONObject c = columns.getJSONObject(i);
                Integer field = c.has("field") ? c.getInt("field") : null;
                Integer tag = c.has("tag") ? c.getInt("tag") : null;
                ColumnDescriptor d = new ColumnDescriptor(c.optString("id"), c.optString("description"), field, tag);
                d.displayName = c.optString("name", d.description);
                JSONArray names = c.optJSONArray("names");
                for (int j = 0; names != null && j < names.length(); j++) {
                    d.differentNames.add(names.optString(j));
                }
                d.format = c.has("format") ? c.optString("format") : null;
                d.displayRules = DisplayRules.parse(c.optJSONArray("rules"));
                d.gravity = "start".equals(c.optString("align")) ? Gravity.START : Gravity.END;
                if (tag != null) {
                    d.fieldDescriptors.add(new FieldDescriptor(tag, DisplayRules.parse(c.optJSONArray("field_rules"))));
                }
                w.m_byId.put(d.id, d);
                if (field != null && tag != null) {
                    w.m_fieldByTag.put(tag, field);
                }
            }
            s_instance = w;
        } catch (JSONException e) {
            Logger.err("WebAppColumnsDescriptorWrapper: cannot read descriptors", e);
        }
    }

    public static ColumnDescriptor findDescriptor(String id) {
        WebAppColumnsDescriptorWrapper w = s_instance;
        return w == null || id == null ? null : w.m_byId.get(id);
    }

    public static ColumnDescriptor findDescriptor(int id) {
        return findDescriptor(Integer.toString(id));
    }

    public static ColumnDescriptor findById(String id) { return findDescriptor(id); }
    public static ColumnDescriptor findById(int id) { return findDescriptor(id); }
    public static ColumnDescriptor getColumnDescriptor(String id) { return findDescriptor(id); }
    public static ColumnDescriptor getColumnDescriptor(int id) { return findDescriptor(id); }

    /** The market-data column shown for a protocol tag, or null. */
    public Integer mktDataFieldFor(Integer tag) {
        return tag == null ? null : m_fieldByTag.get(tag);
    }
}
