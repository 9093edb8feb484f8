package zenralio.shared.activity.login;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import androidx.fragment.app.Fragment;

import java.util.Locale;

/**
 * The app language. The user may choose a language (stored in the app's preferences); without a
 * choice the system language is used. The chosen language is applied to the application's and
 * each screen's resources.
 */
public final class LanguageUtil {

    static final String PREFS_NAME = "language";
    static final String KEY_LANGUAGE = "lang";

    private static Context s_context;
    private static Locale s_systemLocale = Locale.getDefault();
    private static Locale s_chosenLocale;
    private static Locale s_savedLocale;

    private LanguageUtil() {
    }

    /** Reads the stored choice and applies it to the application's resources. */
    public static void attach(Context context) {
        s_context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        s_systemLocale = Locale.getDefault();
        final String tag = prefs().getString(KEY_LANGUAGE, "");
        s_chosenLocale = TextUtils.isEmpty(tag) ? null : Locale.forLanguageTag(tag);
        applyTo(s_context.getResources());
    }

    private static SharedPreferences prefs() {
        return s_context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Stores the chosen language; null or empty goes back to the system language. */
    public static void setLanguage(Context context, String languageTag) {
        if (s_context == null) {
            attach(context);
        }
        prefs().edit().putString(KEY_LANGUAGE, languageTag == null ? "" : languageTag).apply();
        s_chosenLocale = TextUtils.isEmpty(languageTag) ? s_systemLocale : Locale.forLanguageTag(languageTag);
        applyTo(s_context.getResources());
        applyTo(context.getResources());
        if (TextUtils.isEmpty(languageTag)) {
            s_chosenLocale = null;
        }
    }

    public static void switchToEnglish(Context context) {
        setLanguage(context, Locale.ENGLISH.getLanguage());
    }

    public static Locale getLocale() {
        return s_chosenLocale != null ? s_chosenLocale : s_systemLocale;
    }

    /** Language code of the locale in use, e.g. "en". */
    public static String getLanguageCode() {
        return getLocale().getLanguage();
    }

    public static String getLanguage() {
        return getLanguageCode();
    }

    /** Language code first, full language tag (e.g. "en-US") second. */
    public static Pair<String, String> getLanguages() {
        final Locale locale = getLocale();
        return new Pair<>(locale.getLanguage(), locale.toLanguageTag());
    }

    /** System language code first, language code in use second. */
    public static Pair<String, String> getLanguagePair() {
        return new Pair<>(s_systemLocale.getLanguage(), getLanguageCode());
    }

    public static boolean isEnglish() {
        return Locale.ENGLISH.getLanguage().equals(getLanguageCode());
    }

    public static boolean isRtlLanguage() {
        return TextUtils.getLayoutDirectionFromLocale(getLocale()) == View.LAYOUT_DIRECTION_RTL;
    }

    public static boolean isRtl() {
        return isRtlLanguage();
    }

    /** Remembers the locale in use before a configuration change replaces it. */
    public static void saveLocale(Context context) {
        s_savedLocale = getLocale();
    }

    /** After a configuration change: takes the new system locale and re-applies a chosen one. */
    public static void restoreLocale(Context context) {
        final Locale configLocale = context.getResources().getConfiguration().getLocales().get(0);
        if (s_chosenLocale == null && configLocale != null) {
            s_systemLocale = configLocale;
        } else if (s_chosenLocale != null && !s_chosenLocale.equals(configLocale)) {
            applyTo(context.getResources());
        }
        s_savedLocale = null;
    }

    public static void applyLanguage(Activity activity) {
        applyTo(activity.getResources());
    }

    public static void onFragmentCreate(Fragment fragment) {
        applyToHost(fragment);
    }

    public static void onFragmentResume(Fragment fragment) {
        applyToHost(fragment);
    }

    private static void applyToHost(Fragment fragment) {
        final Activity activity = fragment.getActivity();
        if (activity != null) {
            applyTo(activity.getResources());
        }
    }

    @SuppressWarnings("deprecation")
    private static void applyTo(Resources resources) {
        if (s_chosenLocale == null || resources == null) {
            return;
        }
        final Configuration config = resources.getConfiguration();
        if (s_chosenLocale.equals(config.getLocales().get(0))) {
            return;
        }
        final Configuration updated = new Configuration(config);
        updated.setLocale(s_chosenLocale);
        resources.updateConfiguration(updated, resources.getDisplayMetrics());
        Locale.setDefault(s_chosenLocale);
    }
}
