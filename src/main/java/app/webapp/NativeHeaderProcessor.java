package app.webapp;

import org.json.JSONObject;

import webapp.ClickIgnoreWhilePendingListener;

/**
 * Native header messages of a page that drives the app's toolbar: an "open" event names the left
 * icon of the header (its key, its text and its code, e.g. "close").
 */
public class NativeHeaderProcessor extends ClickIgnoreWhilePendingListener {

    /** Dispatches one native_header message (the message itself or its data object). */
    public void process(JSONObject message) {
        handle(message);
    }

    @Override
    public void onOpen(String key, String desc, String actionCode) {
        onLeftIcon(key, desc, actionCode);
    }

    /** The page set the header's left icon: icon (key), action (text) and item (code name). */
    public void onLeftIcon(String icon, String action, String item) {
    }
}
