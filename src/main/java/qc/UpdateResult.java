package qc;

import org.json.JSONException;
import org.json.JSONObject;

/** The reply to an update: the screener's new timestamp. */
public class UpdateResult {
    private final long timestamp;

    public UpdateResult(JSONObject json) throws JSONException {
        timestamp = json.getLong("timestamp");
    }

    public long getTimestamp() {
        return timestamp;
    }
}
