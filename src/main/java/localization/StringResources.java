package localization;

import android.content.Context;

import zenralio.shared.app.BaseTwsPlatform;

/**
 * The app's string resources, read through the application context.
 */
public final class StringResources {
    private StringResources() {
    }

    private static Context context() {
        final BaseTwsPlatform platform = BaseTwsPlatform.getInstance();
        return platform != null ? platform.application() : null;
    }

    /** The text of the string resource; "" before the app has started. */
    public static String getString(int id) {
        final Context context = context();
        return context != null ? context.getString(id) : "";
    }

    public static String getFormattedString(int id, Object... args) {
        final Context context = context();
        return context != null ? context.getString(id, args) : "";
    }
}
