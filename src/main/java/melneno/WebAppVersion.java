package melneno;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The version of the messages a web app's page speaks, and the credentials it is given (if any).
 * Each request the app sends to the page is stamped through {@link #processPayload}.
 */
public class WebAppVersion {
    public final String version;
    public final String credentials;

    public WebAppVersion(String version, String credentials) {
        this.version = version;
        this.credentials = credentials;
    }

    /** Adds the version and, when there are any, the credentials to a message for the page. */
    public void processPayload(JSONObject payload) throws JSONException {
        payload.put("version", version);
        if (credentials != null) {
            payload.put("credentials", credentials);
        }
    }
}
