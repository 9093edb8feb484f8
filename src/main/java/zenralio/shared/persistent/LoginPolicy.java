package zenralio.shared.persistent;

/**
 * Which kinds of login name the login form accepts besides a user name: an e-mail address or a
 * phone number. Both are off unless the settings switch them on.
 */
public final class LoginPolicy {

    private LoginPolicy() {
    }

    public static boolean isEmailLogin() {
        return PersistentSettings.instance != null && PersistentSettings.instance.getBoolean("loginPolicy.email", false);
    }

    public static boolean isPhoneLogin() {
        return PersistentSettings.instance != null && PersistentSettings.instance.getBoolean("loginPolicy.phone", false);
    }
}
