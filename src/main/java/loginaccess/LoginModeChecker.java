package loginaccess;

import login.LoginMode;

/**
 * Whether a login mode may use the account features: a read-only or demo session may not.
 */
public final class LoginModeChecker {

    private LoginModeChecker() {
    }

    public static boolean isAllowed(LoginMode mode) {
        return mode != null && !LoginMode.isRestricted(mode) && !LoginMode.isLimited(mode);
    }
}
