package zenralio.shared.app;

import android.app.Activity;
import android.content.Intent;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import auth.DHAuthCode;

import common.BaseError;

/**
 * The parameters the app was opened with (a link, a notification, a start-up auth code) and the
 * start-up mode they select. The launcher routes on the mode; the login screen adapts to it.
 * Without parameters there is no mode and the app starts normally.
 */
public class AppStartupParamsMgr {

    /** Whether a start-up mode needs the user to log in first. */
    public enum StartupLoginMode {
        LOGIN_REQUIRED,
        NO_LOGIN_REQUIRED,
        NO_LOGIN_REQUIRED_DROP_TO_WELCOME
    }

    public enum StartupMode {
        /** Opened with a REST auth code: log in with it. */
        DH_AUTHENTICATION(StartupLoginMode.LOGIN_REQUIRED, false),
        /** Opened from an e-mail verification link: show the verification web app. */
        EMAIL_VERIFICATION(StartupLoginMode.NO_LOGIN_REQUIRED, false),
        /** Opened from a promotion notification: welcome screen, then the promotion. */
        PROMOTION_NOTIFICATION(StartupLoginMode.NO_LOGIN_REQUIRED_DROP_TO_WELCOME, true);

        public final StartupLoginMode loginMode;
        public final boolean handlesInAppNotification;

        StartupMode(StartupLoginMode loginMode, boolean handlesInAppNotification) {
            this.loginMode = loginMode;
            this.handlesInAppNotification = handlesInAppNotification;
        }

        public StartupLoginMode loginMode() {
            return loginMode;
        }

        public boolean handlesInAppNotification() {
            return handlesInAppNotification;
        }

        /** Continues without login: opens the app's default screen, then runs the callback. */
        public void proceedInMode(Activity activity, Runnable callback) {
            Class<?> target = defaultScreen;
            if (target != null) {
                Intent intent = new Intent(activity, target);
                intent.putExtra("zenralio.startup-mode.name", name());
                activity.startActivity(intent);
            }
            if (callback != null) {
                callback.run();
            }
        }

        public void proceedInMode(Activity activity) {
            proceedInMode(activity, null);
        }

        /** Only the auth-code login shows its own login screen texts. */
        public boolean customizeLoginScreen() {
            return this == DH_AUTHENTICATION;
        }

        /** Live/paper cannot be chosen in a start-up login. */
        public boolean loginModeChooserEnabled() {
            return this != DH_AUTHENTICATION;
        }

        public String loginHint() {
            return "";
        }

        public String loginHint2() {
            return "";
        }

        public boolean showLoginLabel() {
            return true;
        }

        public boolean showLoginDescription() {
            return false;
        }

        /** True when the error is about the user name rather than the password. */
        public boolean userNameRelatedError(BaseError error) {
            return error != null && error.getName() != null && error.getName().toLowerCase().contains("user");
        }

        public String loginErrorMsg(BaseError error) {
            return error != null && error.getMessage() != null ? error.getMessage() : "";
        }

        /** The auth-code login must end in a read-write session. */
        public boolean rwModeRequire() {
            return this == DH_AUTHENTICATION;
        }

        public boolean resetOnCommonWebappContainerClose() {
            return this == EMAIL_VERIFICATION;
        }

        /** The reason a logout asked for by the mode's web app reports. */
        public control.LogoffReason logoutState() {
            return this == EMAIL_VERIFICATION ? control.LogoffReason.EMAIL_VERIFY_STARTUP_MODE : control.LogoffReason.WEBAPP_REQUESTED;
        }
    }

    public static final AppStartupParamsMgr INSTANCE = new AppStartupParamsMgr();

    /** The app's default (main) screen, where a mode without login continues. */
    public static volatile Class<?> defaultScreen;

    public volatile StartupMode mode;
    public volatile boolean handled;
    public volatile DHAuthCode authCode;
    public volatile Map<String, String> params = Collections.emptyMap();
    public volatile boolean resetPasswordHidden;

    public static AppStartupParamsMgr getInstance() {
        return INSTANCE;
    }

    public static AppStartupParamsMgr instance() {
        return INSTANCE;
    }

    /** Records the parameters the app was opened with. */
    public static void setStartupParams(StartupMode mode, Map<String, String> params, DHAuthCode authCode) {
        INSTANCE.mode = mode;
        INSTANCE.params = params != null ? new HashMap<>(params) : Collections.emptyMap();
        INSTANCE.authCode = authCode;
        INSTANCE.handled = false;
    }

    /**
     * Records the parameters of the launcher's intent: one opened from a promotion notification (its
     * "push_type" extra, e.g. "webapp/PROMO") starts in PROMOTION_NOTIFICATION with the intent's text
     * extras as parameters; any other intent leaves them as they are.
     */
    public static void setStartupParams(Intent intent) {
        final android.os.Bundle extras = intent != null ? intent.getExtras() : null;
        if (extras != null && extras.getString("push_type") != null) {
            final Map<String, String> params = new HashMap<>();
            for (String key : extras.keySet()) {
                if (extras.get(key) instanceof String) {
                    params.put(key, extras.getString(key));
                }
            }
            setStartupParams(StartupMode.PROMOTION_NOTIFICATION, params, null);
        }
    }

    public static StartupMode getStartupMode() {
        return INSTANCE.mode;
    }

    public static StartupMode currentStartupMode() {
        return INSTANCE.mode;
    }

    public static StartupMode startupMode() {
        return INSTANCE.mode;
    }

    public static boolean isStartupMode(StartupMode m) {
        return m != null && INSTANCE.mode == m;
    }

    public static boolean hasStartupParams() {
        return INSTANCE.mode != null || !INSTANCE.params.isEmpty();
    }

    /** True once the start-up parameters were acted on (auto login is then not tried again). */
    public static boolean isHandled() {
        return INSTANCE.handled;
    }

    public static void setHandled(boolean handled) {
        INSTANCE.handled = handled;
    }

    /** Forgets the parameters and the mode. */
    public static void clear() {
        INSTANCE.mode = null;
        INSTANCE.params = Collections.emptyMap();
        INSTANCE.authCode = null;
    }

    public static void resetStartupMode() {
        INSTANCE.mode = null;
    }

    public DHAuthCode dhAuthCode() {
        return authCode;
    }

    public boolean isResetPasswordHidden() {
        return resetPasswordHidden;
    }

    public boolean isEmailVerificationActive() {
        return mode == StartupMode.EMAIL_VERIFICATION;
    }

    public Map<String, String> appOpenParams() {
        return params;
    }
}
