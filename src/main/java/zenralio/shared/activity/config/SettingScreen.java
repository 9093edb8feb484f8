package zenralio.shared.activity.config;

/**
 * The screens of the settings: the notification settings, and the pages of the impact settings
 * list.
 */
public enum SettingScreen {
    NOTIFICATION,
    IMPACT_ACCOUNT,
    IMPACT_USER,
    IMPACT_LENS,
    IMPACT_FINANCIAL_PREF,
    IMPACT_DISPLAY,
    IMPACT_NEWS_LANGUAGE,
    IMPACT_NOTIFICATIONS,
    IMPACT_SECURITY,
    IMPACT_LOCALIZATION,
    IMPACT_ADVANCED;

    /** The screen of a name (as stored in an intent); null for an unknown name. */
    public static SettingScreen byName(String name) {
        if (name != null) {
            for (SettingScreen s : values()) {
                if (s.name().equals(name)) {
                    return s;
                }
            }
        }
        return null;
    }
}
