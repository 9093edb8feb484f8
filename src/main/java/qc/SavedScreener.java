package qc;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of the saved-screener list: id, name and the time it was last changed.
 */
public record SavedScreener(String id, String name, long timestamp) {

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /** Reads the "scanners" array of a list reply. */
    public static List<SavedScreener> parseList(JSONObject data) throws JSONException {
        List<SavedScreener> result = new ArrayList<>();
        JSONArray array = data.getJSONArray("scanners");
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            result.add(new SavedScreener(json.getString("id"), json.getString("name"), json.optLong("timestamp")));
        }
        return result;
    }
}
