package zenralio.shared.util;

import android.os.Bundle;

import feature.fyi.lib.model.FyiType;

/**
 * Keys and helpers of the bundles that carry notification settings between screens: the trade
 * push notification ad that a trades page keeps in its arguments (the FYI type's name and whether
 * its notifications are on), and the sub screen of the notification settings for one type.
 */
public final class SettingsBundles {
    public static final String PUSH_AD_TITLE = "zenralio.settings.push_ad.title";
    public static final String PUSH_AD_KEY = "zenralio.settings.push_ad.key";
    public static final String PUSH_AD_STATE = "zenralio.settings.push_ad.state";
    public static final String SUB_SCREEN_TAG = "FYI_SETTING_CODE";

    private SettingsBundles() {
    }

    /** The push notification ad of a page: the title to show and the on/off state (null: unknown). */
    public static class PushAdConfig {
        private final String m_title;
        private final Boolean m_state;

        public PushAdConfig(String title, Boolean state) {
            m_title = title;
            m_state = state;
        }

        public String getTitle() {
            return m_title;
        }

        public Boolean getState() {
            return m_state;
        }
    }

    /** Keeps the FYI type's name as the ad's title. */
    public static void storeFyiType(Bundle args, FyiType type) {
        if (args != null && type != null) {
            args.putString(PUSH_AD_TITLE, type.getName());
        }
    }

    /** Keeps the FYI setting of the ad: its key and whether it is on. */
    public static void storeFyiConfig(Bundle args, String key, Object value) {
        if (args != null) {
            args.putString(PUSH_AD_KEY, key);
            if (value instanceof Boolean) {
                args.putBoolean(PUSH_AD_STATE, (Boolean) value);
            } else {
                args.remove(PUSH_AD_STATE);
            }
        }
    }

    /** The ad kept in the bundle; null when no FYI type was stored. */
    public static PushAdConfig readPushAdConfig(Bundle args) {
        if (args == null || args.getString(PUSH_AD_TITLE) == null) {
            return null;
        }
        return new PushAdConfig(args.getString(PUSH_AD_TITLE),
                args.containsKey(PUSH_AD_STATE) ? args.getBoolean(PUSH_AD_STATE) : null);
    }

    /** The sub screen bundle of the notification settings of one FYI type. */
    public static Bundle subScreenFor(String tag) {
        final Bundle b = new Bundle();
        b.putString(SUB_SCREEN_TAG, tag);
        return b;
    }

    public static Bundle forTag(String tag) {
        return subScreenFor(tag);
    }
}
