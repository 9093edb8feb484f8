package control;

import android.app.Activity;
import android.content.Context;

/** The user's order screen settings, kept in the app's user settings store as the user changes them. */
public class SettingsSync {

    private static final String PREFS = "zenralio.user.settings";

    /** Whether a submitted order opens its status screen (the ticket's "post order screen" switch). */
    public void setShowPostOrderScreen(Activity activity, boolean show) {
        if (activity != null) {
            activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("showPostOrderScreen", show).apply();
        }
    }
}
