package subscriptions;

import org.json.JSONObject;

/**
 * Listener of the native_header messages of a configurable web app. The message's data names the
 * event in "type": "version" (with "version"), "event" ("key", "arg", "id"), "configure_menu"
 * ("full_screen_frame"), "config_reset" or "config_commit".
 */
public interface SubscriptionListener {

    /** Dispatches one native_header message (the message itself or its data object). */
    default void processMessage(JSONObject message) {
        if (message == null) {
            return;
        }
        JSONObject data = message.optJSONObject("data");
        if (data == null) {
            data = message;
        }
        switch (data.optString("type", "")) {
            case "version":
                onVersionReceived(data.optString("version", null));
                break;
            case "event":
                onEvent(data.optString("key", null), data.optString("arg", null), data.optString("id", null));
                break;
            case "configure_menu":
                onConfigureMenu(data.has("full_screen_frame") ? data.optBoolean("full_screen_frame") : null);
                break;
            case "config_reset":
                onConfigReset();
                break;
            case "config_commit":
                onConfigCommitted();
                break;
            default:
                break;
        }
    }

    void onVersionReceived(String version);

    void onEvent(String key, String arg, String id);

    void onConfigureMenu(Boolean fullScreenFrame);

    void onConfigReset();

    void onConfigCommitted();
}
