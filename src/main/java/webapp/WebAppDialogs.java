package webapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The dialog a web app shows when its page asks to confirm leaving it: the page's back action
 * (JSON: "type" "back", optional "exit", "title" and "message") is kept as text in the dialog's
 * bundle; "OK" hands the action to the callback, "Cancel" only closes the dialog.
 */
public final class WebAppDialogs {

    private WebAppDialogs() {
    }

    /** Whether the page's data is a back action. */
    public static boolean isBackAction(JSONObject data) {
        return data != null && "back".equals(data.optString("type"));
    }

    /** The back action kept as text; null when there is none or it is not JSON. */
    public static JSONObject parseBackAction(String backActionJson) {
        if (backActionJson == null) {
            return null;
        }
        try {
            return new JSONObject(backActionJson);
        } catch (JSONException e) {
            utils.Logger.warning("WebAppDialogs: not a back action: " + backActionJson);
            return null;
        }
    }

    public static Dialog createBackDialog(Activity owner, Runnable onConfirm, String backActionJson) {
        AlertDialog dialog = new AlertDialog.Builder(owner).create();
        prepareBackDialog(dialog, onConfirm, backActionJson);
        return dialog;
    }

    /** Binds the dialog to the current back action (its texts and the callback); true: it may be shown. */
    public static boolean prepareBackDialog(AlertDialog dialog, Runnable onConfirm, String backActionJson) {
        JSONObject action = parseBackAction(backActionJson);
        dialog.setTitle(action != null ? action.optString("title", "") : "");
        dialog.setMessage(action != null ? action.optString("message", "") : "");
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, dialog.getContext().getString(android.R.string.ok), (d, which) -> onConfirm.run());
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, dialog.getContext().getString(android.R.string.cancel), (d, which) -> d.dismiss());
        return true;
    }
}
