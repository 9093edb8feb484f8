package melneno;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request for one section of a hosted page: its name is the request type, and the subclass fills
 * its own fields into the payload.
 */
public class SectionRow extends WebDrivenRequest {
    public final String section;

    public SectionRow(String name, String section) {
        super(name, null);
        this.section = section;
    }

    @Override
    public void fillPayload(JSONObject payload) throws JSONException {
        fillJson(payload);
    }

    /** Puts the section's own fields into the payload. */
    public void fillJson(JSONObject json) throws JSONException {
    }
}
