package zenralio.shared.activity.config;

import android.app.Activity;
import android.app.Dialog;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.TwoStatePreference;

import zenralio.app.R;
import zenralio.shared.persistent.PersistentSettings;
import zenralio.shared.util.BaseUIUtil;

/**
 * The logic behind the privacy-mode preference ("PRIVACY_MODE") of a settings screen: its state
 * follows the stored setting, and dialog 129 asks before privacy mode is switched on.
 */
public class BasePreferenceController {

    private final PreferenceProvider m_provider;

    public BasePreferenceController(PreferenceProvider provider) {
        m_provider = provider;
    }

    public PreferenceFragmentCompat getFragment() {
        return m_provider.getFragment();
    }

    /** Shows the stored privacy-mode state on the screen's switch, if the screen has one. */
    public void updatePrivacySummary() {
        final TwoStatePreference privacyMode = getFragment().findPreference("PRIVACY_MODE");
        if (privacyMode != null) {
            privacyMode.setChecked(isPrivacyModeEnabled());
        }
    }

    /** Dialog 129: explains privacy mode; OK switches it on. */
    public Dialog createDialog(Activity activity) {
        // the description as the privacy-mode row shows it, with the icon where the text has {0}
        final CharSequence text = getFragment().findPreference("PRIVACY_MODE").getSummary();
        return BaseUIUtil.createConfirmDialog(activity, text, () -> {
            setPrivacyModeEnabled(true);
            updatePrivacySummary();
        }, this::updatePrivacySummary);
    }

    private static boolean isPrivacyModeEnabled() {
        final PersistentSettings settings = PersistentSettings.instance;
        return settings != null && settings.isPrivacyModeEnabled();
    }

    private static void setPrivacyModeEnabled(boolean enabled) {
        final PersistentSettings settings = PersistentSettings.instance;
        if (settings != null) {
            settings.setPrivacyModeEnabled(enabled);
        }
    }
}
