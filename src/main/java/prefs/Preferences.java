/*
 * Reads and writes boolean entries of the app's default shared preferences, looking the
 * preferences up again through the platform's application on every call. When there is no platform
 * or application, writes and removals are dropped, reads return the given default, and contains
 * returns false.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import zenralio.shared.app.BaseTwsPlatform;

/**
 * The app's default shared preferences, by key. Without a running app nothing is stored and
 * reads give the default.
 */
public final class Preferences {
    private Preferences() {
    }

    private static SharedPreferences prefs() {
        final BaseTwsPlatform platform = BaseTwsPlatform.getInstance();
        final Context context = platform != null ? platform.application() : null;
        return context != null ? PreferenceManager.getDefaultSharedPreferences(context) : null;
    }

    public static void putBoolean(String key, boolean value) {
        final SharedPreferences p = prefs();
        if (p != null) {
            // apply() saves to disk asynchronously, but the new value is visible to the next read
            // at once.
            p.edit().putBoolean(key, value).apply();
        }
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        final SharedPreferences p = prefs();
        return p != null ? p.getBoolean(key, defaultValue) : defaultValue;
    }

    public static boolean contains(String key) {
        final SharedPreferences p = prefs();
        return p != null && p.contains(key);
    }

    public static void remove(String key) {
        final SharedPreferences p = prefs();
        if (p != null) {
            p.edit().remove(key).apply();
        }
    }
}
