/*
 * Asks BaseUIUtil to open a URL and, when that reports failure, shows a long toast from a string
 * resource and logs the URL.
 */
package zenralio.shared.ui.component;

import android.content.Context;
import android.widget.Toast;

import zenralio.shared.util.BaseUIUtil;

import app.resources.ids.StringIds;

import utils.Logger;

public abstract class UrlOpener {
    public static void openUrl(Context context, String urlString) {
        if (!BaseUIUtil.openUrl(context, urlString)) {
            showOpenFailure(context, urlString);
        }
    }

    public static void showOpenFailure(Context context, String urlString) {
        // The URL goes only to the log; the toast shows a fixed message.
        Toast.makeText(context, StringIds.no_app_to_open_url, Toast.LENGTH_LONG).show();
        Logger.log(String.format("Failed to open URL %s since no appropriate application found.", urlString));
    }
}
