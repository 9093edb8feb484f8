package zenralio.shared.auth;

/**
 * Whether the user gave up the second-factor authentication of the current login.
 */
public final class AuthManager {

    private static volatile boolean s_cancelled;

    private AuthManager() {
    }

    public static void setCancelled(boolean cancelled) {
        s_cancelled = cancelled;
    }

    public static boolean isCancelled() {
        return s_cancelled;
    }
}
