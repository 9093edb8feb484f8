package zenralio.activity.login;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.bridge.SessionManager;
import zenralio.app.R;
import stubs.server.TradingServer;

/** Starts the stand-in server for a test and waits for the session's background work. */
public final class LoginTestSupport {

    private LoginTestSupport() {
    }

    public static TradingServer startServer() throws Exception {
        if (zenralio.shared.persistent.PersistentSettings.instance == null) {
            zenralio.shared.persistent.PersistentSettings.init(org.robolectric.RuntimeEnvironment.getApplication());
        }
        // a fresh server: the orders, trades and lists of the tests before are not this test's
        if (TradingServer.running != null) {
            TradingServer.running.stop();
        }
        TradingServer server = TradingServer.startDefault();
        server.clock = System::currentTimeMillis;
        SessionManager.instance().logout();
        // nor are the subscriptions of their screens (pages of one class and screen share a key)
        app.bridge.SubscriptionManager.subscriptions.clear();
        // a test before may have left the app's context on another backend, and its last resumed
        // screen (of another app instance) as the one the router starts the next screen from
        org.robolectric.util.ReflectionHelpers.setStaticField(zenralio.activity.base.BaseActivity.class,
                "s_current", new java.lang.ref.WeakReference<android.app.Activity>(null));
        zenralio.shared.app.AppContext.getInstance().setBackend(SessionManager.instance());
        // and a test's own source of web-app sign-in parameters in place of the session's
        ssoserver.RestWebAppSsoParamsMgr.setSource(SessionManager.instance()::requestSsoParams);
        // a snackbar a test before left showing stays the current one (the looper's reset dropped its
        // timeout), and a new one waits behind it held only weakly, so that a GC drops it: one shown and
        // dismissed here ends it
        com.google.android.material.snackbar.Snackbar left = com.google.android.material.snackbar.Snackbar.make(
                new android.widget.FrameLayout(new android.view.ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)),
                "", com.google.android.material.snackbar.Snackbar.LENGTH_SHORT);
        left.show();
        left.dismiss();
        return server;
    }

    /** Logs the demo user (classic UI) in on the login screen; answers the intent of the screen the login starts. */
    public static Intent logInAsDemo() throws InterruptedException {
        return logInAs("demo");
    }

    /** Logs the impact user in (its features turn the impact UI and the other switches on). */
    public static Intent logInAsImpact() throws InterruptedException {
        return logInAs("impact");
    }

    /** Logs a user of the stand-in's data file in (password demo123); answers the intent of the screen the login starts. */
    public static Intent logInAs(String username) throws InterruptedException {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.usernameField)).setText(username);
        ((EditText) login.findViewById(R.id.passwordField)).setText("demo123");
        login.findViewById(R.id.loginButton).performClick();
        org.junit.Assert.assertTrue(waitFor(login::isFinishing));
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Runs the main looper until the condition holds (the session works on its own threads). */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 3000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }
}
