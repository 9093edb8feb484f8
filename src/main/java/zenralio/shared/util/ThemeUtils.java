package zenralio.shared.util;

import android.content.Context;

/**
 * The app theme as web pages name it.
 */
public final class ThemeUtils {

    private ThemeUtils() {
    }

    /** "dark" or "light". */
    public static String themeName(Context context) {
        return AppContextUtil.getTheme(context);
    }
}
