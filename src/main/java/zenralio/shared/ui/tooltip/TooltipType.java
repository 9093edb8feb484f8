package zenralio.shared.ui.tooltip;

import zenralio.shared.persistent.PersistentSettings;

/**
 * The one-time tooltips of the app. Each is shown until the user has seen it once; that is kept in
 * the settings.
 */
public enum TooltipType {
    DUMMY,
    LOGIN_PAPER_LIVE,
    ACCOUNT_MENU_INTRODUCTION,
    MARKETS_PAGE,
    MFUND_EXCHANGE_AD,
    PNL_INFO,
    PNL_UNAVAILABLE_INFO,
    PNL_UNAVAILABLE_INCOMPLETE_INFO,
    INCOMPLETE_TRADES_INFO,
    PRESET_ERROR_HELP;

    public String settingName() {
        return "tooltip.shown." + name();
    }

    public boolean wasShown() {
        return PersistentSettings.instance != null && PersistentSettings.instance.getBoolean(settingName(), false);
    }

    /** Marks the tooltip as seen, so it is not shown again. */
    public static void saveAsShown(TooltipType type) {
        if (PersistentSettings.instance != null) {
            PersistentSettings.instance.putBoolean(type.settingName(), true);
        }
    }

    /** Marks the tooltip as seen for the user whose settings storage is given. */
    public static void saveAsShown(TooltipType type, Object userStorage) {
        saveAsShown(type);
    }
}
