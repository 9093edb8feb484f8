package zenralio.shared.activity.config;

import zenralio.app.R;

/**
 * The screens of the settings: the notification settings, and the pages of the impact settings
 * list, each with the title and icon of its entry in the list.
 */
public enum SettingScreen {
    NOTIFICATION(R.string.NOTIFICATIONS),
    IMPACT_ACCOUNT(R.string.settings_screen_account),
    IMPACT_USER(R.string.settings_screen_user),
    IMPACT_LENS(R.string.settings_screen_lens),
    IMPACT_FINANCIAL_PREF(R.string.settings_screen_financial_pref),
    IMPACT_DISPLAY(R.string.settings_screen_display),
    IMPACT_NEWS_LANGUAGE(R.string.settings_screen_news_language),
    IMPACT_NOTIFICATIONS(R.string.NOTIFICATIONS),
    IMPACT_SECURITY(R.string.settings_screen_security),
    IMPACT_LOCALIZATION(R.string.settings_screen_localization),
    IMPACT_ADVANCED(R.string.settings_screen_advanced);

    private final int m_titleResId;

    SettingScreen(int titleResId) {
        m_titleResId = titleResId;
    }

    public int titleResId() {
        return m_titleResId;
    }

    public int iconResId() {
        return R.drawable.settings_item_icon;
    }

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
