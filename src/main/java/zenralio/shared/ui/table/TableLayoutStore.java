package zenralio.shared.ui.table;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import utils.Logger;

/**
 * The user's table layouts: for each table (by its key) the ids of the columns it shows, in
 * order. Kept in the user's storage as a JSON object of arrays.
 */
public class TableLayoutStore {
    private static final TableLayoutStore INSTANCE = new TableLayoutStore();

    private final Map<String, List<String>> m_layouts = new LinkedHashMap<>();

    public static TableLayoutStore getInstance() {
        return INSTANCE;
    }

    /** Forgets every layout, e.g. before the next user's layouts are restored. */
    public static void reset() {
        INSTANCE.clearLayouts();
    }

    /** Replaces the layouts with the serialized ones; unreadable text leaves none. */
    public static void restore(String serialized) {
        INSTANCE.decode(serialized);
    }

    public synchronized void clearLayouts() {
        m_layouts.clear();
    }

    public synchronized List<String> layout(String tableKey) {
        final List<String> columns = m_layouts.get(tableKey);
        return columns == null ? null : Collections.unmodifiableList(columns);
    }

    public synchronized void setLayout(String tableKey, List<String> columnIds) {
        if (columnIds == null) {
            m_layouts.remove(tableKey);
        } else {
            m_layouts.put(tableKey, new ArrayList<>(columnIds));
        }
    }

    public synchronized boolean isEmpty() {
        return m_layouts.isEmpty();
    }

    /** The layouts as JSON; "" when there are none. */
    public synchronized String serialize() {
        if (m_layouts.isEmpty()) {
            return "";
        }
        try {
            final JSONObject json = new JSONObject();
            for (Map.Entry<String, List<String>> e : m_layouts.entrySet()) {
                json.put(e.getKey(), new JSONArray(e.getValue()));
            }
            return json.toString();
        } catch (JSONException e) {
            Logger.logException("TableLayoutStore.serialize failed", e);
            return "";
        }
    }

    public synchronized void decode(String serialized) {
        m_layouts.clear();
        if (serialized == null || serialized.isEmpty()) {
            return;
        }
        try {
            final JSONObject json = new JSONObject(serialized);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                final String key = keys.next();
                final JSONArray array = json.getJSONArray(key);
                final List<String> columns = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    columns.add(array.getString(i));
                }
                m_layouts.put(key, columns);
            }
        } catch (JSONException e) {
            m_layouts.clear();
            Logger.logException("TableLayoutStore: unreadable layouts", e);
        }
    }
}
