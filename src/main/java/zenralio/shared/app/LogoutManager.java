/*
 * Maps a logoff reason to how much login state to clear. logoutAndNavigate logs the reason and
 * picks flags for doLogout: whether to go to the login screen, whether AppContext.logout clears
 * the token, and whether stored credentials are cleared. After that, specific errors also clear
 * the read-only token or the TST storage. logoutAndPause is a doLogout that clears neither tokens
 * nor credentials and passes no reason.
 */
package zenralio.shared.app;

import com.connection.auth2.MobileAuthParams;

import zenralio.shared.persistent.PersistenceManager;

import common.BaseError;

import control.AppConfig;
import control.LoginErrorReason;
import control.LogoffReason;

import app.android.ServiceLocator;

import utils.Logger;
import utils.MessageBuilder;

public abstract class LogoutManager {

    public static PersistenceManager getPersistentStorage() {
        return ServiceLocator.persistence();
    }

    public static AppContext getAuthState() {
        return AppContext.instance();
    }

    /**
     * --------------------------------------------
     * Logout logic
     * --------------------------------------------
     */
    public static void logout(LogoffReason errNo) {
        // Defaults to going to the login screen with an UNKNOWN error.
        logoutWithTarget(errNo, true, LoginErrorReason.UNKNOWN);
    }

    public static void logoutWithTarget(LogoffReason errNo, boolean login, BaseError error) {
        logoutAndNavigate(errNo, login, error, new MobileAuthParams());
    }

    public static void logoutAndNavigate(LogoffReason logoffReason, boolean togLoginActivity, BaseError error, MobileAuthParams mobileAuthParams) {
        logLogoutReason(logoffReason, togLoginActivity);

        // Read before any logout runs, so they describe the state being ended.
        boolean isLoggedIn = getAuthState().isLoggedIn();
        boolean isNetLoggedIn = AppConfig.instance().isNetLoggedIn();
        if (logoffReason == LogoffReason.MESSAGE_TIMEOUT) {
            logoutAndPause(togLoginActivity, mobileAuthParams);
        } else if (logoffReason == LogoffReason.AUTH_ERROR) {
            // Goes to the login screen if the caller asked for it or either login flag is set, and
            // always clears credentials.
            doLogout(togLoginActivity || isLoggedIn || isNetLoggedIn, true, false, mobileAuthParams, logoffReason);
        } else if (logoffReason == LogoffReason.REGULAR ||
                logoffReason == LogoffReason.AUTO_LOGOUT ||
                logoffReason == LogoffReason.PDF_NOT_ALLOWED ||
                logoffReason == LogoffReason.WEBAPP_REQUESTED) {
            // Regular-style logouts clear the token but keep stored credentials.
            doLogout(togLoginActivity, false, true, mobileAuthParams, logoffReason);
        } else if (logoffReason == LogoffReason.NO_LOGOFF_MESSAGE_TO_CCP) {
            // Clears neither the token nor the credentials.
            doLogout(togLoginActivity, false, false, mobileAuthParams, logoffReason);
        } else if (logoffReason == LogoffReason.COMPETITION_CANCEL || logoffReason == LogoffReason.INTERRUPTED) {
            // Goes to the login screen if the caller asked for it or the app context reports a
            // login.
            logoutAndPause(togLoginActivity || isLoggedIn, mobileAuthParams);
        } else if (logoffReason == LogoffReason.ERROR) {
            boolean saveToken = togLoginActivity || isLoggedIn || isNetLoggedIn;
            // Do not clear login credentials on secure connect failure.
            boolean clearCredentials = error != LoginErrorReason.SECURE_CONNECT_FAILED;
            doLogout(saveToken, clearCredentials, false, mobileAuthParams, logoffReason);
        } else if (logoffReason == LogoffReason.SSL_SWITCH) {
            // Always goes to the login screen, clearing nothing.
            logoutAndPause(true, mobileAuthParams);
        } else if (logoffReason == LogoffReason.TST_ST_EXPIRED) {
            // No login screen, and nothing is cleared.
            doLogout(false, false, false, mobileAuthParams, logoffReason);
        } else if (AppStartupParamsMgr.hasStartupParams()) {
            doLogout(togLoginActivity, false, true, mobileAuthParams, logoffReason);
        }

        // These checks run whatever the reason was, even when no branch above matched.
        if (error == LoginErrorReason.READ_ONLY_FAILED) {
            getPersistentStorage().clearReadOnlyToken();
        }

        if (error == LoginErrorReason.TST_FAILED) {
            getPersistentStorage().tstStorage().clear();
        }
    }

    public static void doLogout(boolean togLoginActivity,
                                boolean clearCredentials,
                                boolean clearToken,
                                MobileAuthParams mobileAuthParams,
                                LogoffReason logoffReason) {
        getAuthState().logout(togLoginActivity, clearToken, logoffReason);
        if (clearCredentials) {
            // With no params, or when the last error is a TST error, the DEFAULT token type is
            // cleared instead of the params' type.
            BaseError lastError = (mobileAuthParams != null) ? mobileAuthParams.lastError() : null;
            boolean errorTst = (lastError != null && lastError.isTstError());
            com.connection.auth2.TokenType tokenSerType = (mobileAuthParams != null && !errorTst) ? mobileAuthParams.tokenType() : com.connection.auth2.TokenType.DEFAULT;
            // Clear ST token on competition
            if (lastError != null && lastError.isCompetition()) {
                getAuthState().clearToken(com.connection.auth2.TokenType.ST);
                Logger.log("LogoutManager.doLogoutAndPauseReadOnly due competition cleared ST token", true);
            } else {
                getAuthState().clearToken(tokenSerType);
            }
        }
    }

    public static void logoutAndPause(boolean togLoginActivity, MobileAuthParams mobileAuthParams) {
        // Passes a null reason and never clears tokens or credentials.
        doLogout(togLoginActivity, false, false, mobileAuthParams, null);
    }

    public static void logLogoutReason(LogoffReason logoffReason, boolean togLoginActivity) {
        Logger.log(MessageBuilder.concat("Logging out due to :", logoffReason, " [toLogin=", String.valueOf(togLoginActivity), "]"), true);
    }
}
