package zenralio.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import app.bridge.SessionManager;
import zenralio.activity.login.LoginActivity;

/**
 * Used by AppRunner: on the login screen, enters a user of the stand-in server and submits: the demo user
 * (classic UI), or the one named by -Drun.user (e.g. "impact", the impact UI), with -Drun.password (default demo123).
 */
final class DemoLogin {
    private DemoLogin() {
    }

    static void fillIfLoginScreen(Activity activity) throws InterruptedException {
        android.view.View welcomeLogin = activity.findViewById(R.id.welcome_login);
        if (welcomeLogin != null && welcomeLogin.isShown()) {
            welcomeLogin.performClick(); // the welcome screen's "Log in"
            return;
        }
        if (!(activity instanceof LoginActivity) || SessionManager.instance().isLoggedIn()) {
            return;
        }
        ((EditText) activity.findViewById(R.id.usernameField)).setText(System.getProperty("run.user", "demo"));
        ((EditText) activity.findViewById(R.id.passwordField)).setText(System.getProperty("run.password", "demo123"));
        activity.findViewById(R.id.loginButton).performClick();
        // the session logs in on its own threads; its answer arrives on the main looper
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
