package melneno;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the payload of a message a web app page sent to the app.
 */
public interface WebDrivenMessageHandler {
    void handlePayload(JSONObject json) throws JSONException;
}
