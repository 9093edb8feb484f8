/*
 * Stores which item ids a manage-items screen shows, in their order, and which ids the user hid.
 * It saves and restores that choice as a JSON object holding a "visible" string array and a
 * "hidden" string array. fromJson reads what toJson writes, and equals and hashCode compare both
 * lists by content and order.
 */
package zenralio.shared.ui.manageitems;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The stored choice of a manage-items screen: the ids of the visible items in their order, and
 * the ids the user hid.
 */
public class ManageableItemConfig {
    private static final String VISIBLE = "visible";
    private static final String HIDDEN = "hidden";

    private final List<String> m_visibleIds;
    private final List<String> m_hiddenIds;

    /**
     * Both lists are copied, so later changes to the caller's lists do not reach this config; a
     * null list throws NullPointerException.
     */
    public ManageableItemConfig(List<String> visibleIds, List<String> hiddenIds) {
        m_visibleIds = new ArrayList<>(visibleIds);
        m_hiddenIds = new ArrayList<>(hiddenIds);
    }

    public List<String> visibleIds() {
        return Collections.unmodifiableList(m_visibleIds);
    }

    public List<String> hiddenIds() {
        return Collections.unmodifiableList(m_hiddenIds);
    }

    public String toJson() {
        try {
            final JSONObject json = new JSONObject();
            json.put(VISIBLE, new JSONArray(m_visibleIds));
            json.put(HIDDEN, new JSONArray(m_hiddenIds));
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Null for text that is not a stored config. */
    public static ManageableItemConfig fromJson(String text) {
        try {
            final JSONObject json = new JSONObject(text);
            // A missing key gives an empty list, so {"visible":["a"]} yields visible [a] and
            // hidden [].
            return new ManageableItemConfig(toList(json.optJSONArray(VISIBLE)), toList(json.optJSONArray(HIDDEN)));
        } catch (JSONException e) {
            // Malformed text, or any element that getString rejects, makes the whole result null
            // rather than a partial config.
            return null;
        }
    }

    private static List<String> toList(JSONArray array) throws JSONException {
        final List<String> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        }
        return list;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ManageableItemConfig)) {
            return false;
        }
        final ManageableItemConfig other = (ManageableItemConfig) o;
        // Order counts, so visible [a, b] and visible [b, a] are different configs.
        return m_visibleIds.equals(other.m_visibleIds) && m_hiddenIds.equals(other.m_hiddenIds);
    }

    @Override
    public int hashCode() {
        return 31 * m_visibleIds.hashCode() + m_hiddenIds.hashCode();
    }

    @Override
    public String toString() {
        return "ManageableItemConfig" + toJson();
    }
}
