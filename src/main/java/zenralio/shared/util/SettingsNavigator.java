/*
 * Adds two static entry points to BaseSettingsHelper. One launches the system data-usage screen by
 * an explicit component name. The other resolves a URI to a MobileTool and opens it, returning
 * either that tool's message or a formatted unknown-tool message.
 */
package zenralio.shared.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import html.HtmlUtils;

import app.resources.ids.StringIds;

import app.resources.AndroidResources;

import utils.BaseSettingsHelper;
import utils.Logger;

/**
 * Extends {@link BaseSettingsHelper} with navigation to system settings and mobile tools.
 */
public abstract class SettingsNavigator extends BaseSettingsHelper {

    /**
     * Opens the system Settings -> Data Usage screen.
     * If this setting entry is not available, logs an error.
     */
    public static void openDataUsageSettings(Context ctx) {
        try {
            Logger.info("opening Android/Settings/DataUsage...", true);

            Intent intent = new Intent();
            // An explicit component is used, so the intent resolves only where the settings app
            // exposes this exact activity class.
            intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity"));

            // NEW_TASK is needed because ctx may not be an Activity. Starting an activity from a
            // non-Activity context without it fails.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            // Checking resolution first turns a missing activity into a logged error rather than
            // an ActivityNotFoundException.
            if (BaseUIUtil.canResolveIntent(intent)) {
                ctx.startActivity(intent);
            } else {
                Logger.error("Failed to open Android/Settings/DataUsage no activity to open it. Old Android version ? (available from Android 6 and on some 5 builds)");
            }
        } catch (Exception e) {
            // Any other failure, such as a refused launch, is also logged and swallowed, so
            // callers never see an exception from this method.
            Logger.error("Unable to open Android/Settings/DataUsage: " + e, e);
        }
    }

    public static String openMobileToolUri(Activity activity, Uri urix, MobileTool.ToolOptions toolOptions) {
        // A null result means no tool matches this URI.
        MobileTool tool = MobileTool.getMobileToolByURI(urix);
        if (tool != null) {
            return tool.open(activity, urix, toolOptions);
        } else {
            // The unknown-tool text is formatted with the URI's string form and returned, not
            // shown.
            return HtmlUtils.formatMessage(AndroidResources.getString(StringIds.UNKNOWN_TOOL_URI), urix.toString());
        }
    }
}
