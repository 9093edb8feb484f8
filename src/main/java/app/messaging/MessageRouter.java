package app.messaging;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;

import utils.Logger;

/**
 * Routes the messages of a web page that leaves all its messages to the app (e.g. the sign-up
 * page) to the screen that shows it: "close" closes the screen, "open_url" opens the page's link
 * outside the app. Other messages are only logged.
 */
public final class MessageRouter {

    private MessageRouter() {
    }

    /** Returns whether the message was handled. */
    public static boolean handleMessage(JSONObject message, String type, Activity activity) {
        if (activity == null || message == null) {
            Logger.log("MessageRouter: no screen for the message " + type);
            return false;
        }
        JSONObject data = message.optJSONObject("data");
        if ("close".equals(type)) {
            activity.finish();
            return true;
        }
        if ("open_url".equals(type) && data != null && !data.optString("url").isEmpty()) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(data.optString("url"))));
            return true;
        }
        Logger.log("MessageRouter: unhandled message " + type);
        return false;
    }
}
