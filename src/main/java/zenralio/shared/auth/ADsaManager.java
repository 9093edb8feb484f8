package zenralio.shared.auth;

import app.bridge.SessionManager;
import utils.Logger;

/**
 * Completes the second-factor step of a login with what the device authenticator produced: a
 * passcode goes to the server; none gives the login up; a reset of the authenticator's account
 * starts the login again without it.
 */
public final class ADsaManager {

    /** A screen that takes part in the second-factor step. */
    public interface ADsaListener {
        void onStepCompleted(int step);

        void onAccountReset();
    }

    /** Steps reported to the listener. */
    public static final int STEP_PASSCODE_SENT = 1;
    public static final int STEP_CANCELLED = 2;
    public static final int STEP_RESET = 3;

    private static volatile Object s_authResult;

    private ADsaManager() {
    }

    public static void completeAuth(boolean accountReset, String passcode, ADsaListener listener) {
        SessionManager sessions = SessionManager.instance();
        if (accountReset) {
            Logger.info("ADsaManager: authenticator account reset; second factor dropped");
            AuthManager.setCancelled(false);
            clear();
            report(listener, STEP_RESET);
        } else if (passcode != null && !passcode.isEmpty()) {
            AuthManager.setCancelled(false);
            sessions.getLoginHandler().submitAuthCode(passcode);
            report(listener, STEP_PASSCODE_SENT);
        } else {
            Logger.info("ADsaManager: no passcode; the login is given up");
            AuthManager.setCancelled(true);
            sessions.logout();
            report(listener, STEP_CANCELLED);
        }
    }

    /** Keeps the server's answer to the last authentication of the session. */
    public static void storeAuthResult(Object result) {
        s_authResult = result;
    }

    public static Object getAuthResult() {
        return s_authResult;
    }

    public static void clear() {
        s_authResult = null;
    }

    private static void report(ADsaListener listener, int step) {
        if (listener != null) {
            listener.onStepCompleted(step);
        }
    }
}
