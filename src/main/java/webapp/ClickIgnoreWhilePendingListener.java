package webapp;

import org.json.JSONObject;

/**
 * Listener of a web app's native header: the page drives the app's toolbar with "native_header"
 * messages. The message's data names the header event in "type" and carries the header item's
 * "key", "desc" (its text) and "code" (its action code, e.g. the left icon's code name), or the
 * new "title". Every event has an empty default; a listener overrides the events it handles.
 */
public abstract class ClickIgnoreWhilePendingListener {

    /** Dispatches one native_header message (the message itself or its data object). */
    public void handle(JSONObject message) {
        if (message == null) {
            return;
        }
        JSONObject data = message.optJSONObject("data");
        if (data == null) {
            data = message;
        }
        String type = data.optString("type", "");
        String key = data.optString("key", null);
        String desc = data.optString("desc", null);
        String code = data.optString("code", null);
        switch (type) {
            case "add":
                onAdd(key, desc, code);
                break;
            case "open":
                onOpen(key, desc, code);
                break;
            case "close":
                onClose();
                break;
            case "reset":
                onReset();
                break;
            case "dismiss":
                onDismiss();
                break;
            case "clear":
                onClear();
                break;
            case "cancel":
                onCancel();
                break;
            case "title":
                onTitle(data.optString("title", null));
                break;
            default:
                break;
        }
    }

    public void onAdd(String key, String desc, String actionCode) {
    }

    public void onOpen(String key, String desc, String actionCode) {
    }

    public void onClose() {
    }

    public void onReset() {
    }

    public void onDismiss() {
    }

    public void onClear() {
    }

    public void onCancel() {
    }

    public void onTitle(String newTitle) {
    }
}
