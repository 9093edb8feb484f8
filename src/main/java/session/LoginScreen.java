package session;

/**
 * The app's login screen.
 */
public final class LoginScreen {
    /** Class name of the login activity (as the manifest declares it). */
    public static final String ACTIVITY_CLASS = "zenralio.activity.login.LoginActivity";

    private LoginScreen() {
    }

    /** The login activity's class, or null when it is not part of the build. */
    public static Class activityClass() {
        try {
            return Class.forName(ACTIVITY_CLASS);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
