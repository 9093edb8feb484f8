package zenralio.shared.util;

import android.app.Activity;

import zenralio.shared.ui.component.PrivacyAware;

/**
 * Shared utility for checking privacy mode state.
 */
public abstract class PrivacyModeChecker {

    /**
     * Checks if the given activity is in privacy mode.
     *
     * @param activity the activity to check
     * @return true if the activity implements {@link PrivacyAware} and is in privacy mode, false otherwise
     */
    public static boolean isPrivacyMode(Activity activity) {
        // A null activity, or one that does not implement PrivacyAware, counts as not in privacy
        // mode.
        if (activity instanceof PrivacyAware) {
            return ((PrivacyAware) activity).privacyMode();
        }
        return false;
    }
}
