package qc;

import org.json.JSONException;
import org.json.JSONObject;

/** The reply to a create: the id the backend gave the new screener. */
public class CreatedScreener {
    private final String id;

    public CreatedScreener(JSONObject json) throws JSONException {
        id = json.getString("id");
    }

    public String getId() {
        return id;
    }
}
