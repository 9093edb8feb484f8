package zenralio.shared.util;

import java.util.Locale;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Facts about the current UI configuration: night mode, orientation, width class, locale.
 */
public final class AppContextUtil {
    private AppContextUtil() {
    }

    public static boolean isDarkTheme(Context context) {
        return context != null
                && (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    public static boolean isDarkMode(Context context) {
        return isDarkTheme(context);
    }

    /** "dark" or "light", as web pages are told. */
    public static String getTheme(Context context) {
        return isDarkTheme(context) ? "dark" : "light";
    }

    public static boolean isLandscape(Context context) {
        return context != null && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** Wide layouts: at least 600dp across. */
    public static boolean isWide(Context context) {
        return context != null && context.getResources().getConfiguration().screenWidthDp >= 600;
    }

    /** Dialogs take the alternate (dark) style in night mode. */
    public static boolean useAlternateStyle(Context context) {
        return isDarkTheme(context);
    }

    /** Locale tag as logo requests carry it, e.g. "en" or "zh_CN". */
    public static String localeTag(Locale locale) {
        Locale l = locale != null ? locale : Locale.getDefault();
        String country = l.getCountry();
        return country == null || country.isEmpty() ? l.getLanguage() : l.getLanguage() + "_" + country;
    }

    /** The logo variant of the running platform: its locale tag. */
    public static String logoVariant(Object platformInstance) {
        if (platformInstance instanceof Context) {
            Configuration c = ((Context) platformInstance).getResources().getConfiguration();
            return localeTag(c.getLocales().isEmpty() ? null : c.getLocales().get(0));
        }
        return localeTag(null);
    }
}
