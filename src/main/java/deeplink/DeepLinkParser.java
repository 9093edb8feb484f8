package deeplink;

import org.json.JSONException;
import org.json.JSONObject;

import utils.Logger;

/**
 * Reads the JSON payload of the app's deep links.
 */
public final class DeepLinkParser {

    /** The key of the authentication url in a seamless-authentication payload. */
    public static final String AUTH_URL = "authUrl";

    private DeepLinkParser() {
    }

    /** The payload as JSON, or null when it is not JSON. */
    public static JSONObject parseJson(String payload) {
        if (payload == null) {
            return null;
        }
        try {
            return new JSONObject(payload);
        } catch (JSONException e) {
            Logger.err("DeepLinkParser: payload is not JSON: " + e.getMessage());
            return null;
        }
    }

    public static String getAuthUrl(JSONObject payload) {
        return payload != null ? payload.optString(AUTH_URL, null) : null;
    }
}
