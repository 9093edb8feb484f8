package zenralio.shared.util;

import java.util.Locale;

import android.net.Uri;

/**
 * Where the user came from when an app function was opened by a link: a web link, a system
 * notification, a push message or a web app. App-scheme links say it in their "entry" query
 * parameter (e.g. zenralio://tds?entry=push_msg); without one they count as a deep link.
 */
public enum AppFuncEntryPoints {
    DEEP_LINK,
    NOTIFICATION,
    PUSH_MSG,
    WEBAPP;

    public static final String ENTRY_PARAM = "entry";

    public static AppFuncEntryPoints getEntryPoint(Uri uri) {
        String entry = uri == null ? null : uri.getQueryParameter(ENTRY_PARAM);
        if (entry != null) {
            String name = entry.trim().toUpperCase(Locale.US);
            for (AppFuncEntryPoints e : values()) {
                if (e.name().equals(name)) {
                    return e;
                }
            }
        }
        return DEEP_LINK;
    }
}
