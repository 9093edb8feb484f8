package zenralio.shared.activity.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zenralio.activity.login.LoginTestSupport.waitFor;

import android.content.Intent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;

import app.android.ServiceLocator;
import app.bridge.SessionManager;
import zenralio.activity.login.LoginActivity;
import zenralio.activity.login.LoginTestSupport;
import zenralio.app.R;
import zenralio.shared.app.AppContext;

/** J12: in a read-only session an action that needs full access waits for the read-write login, then runs. */
@RunWith(RobolectricTestRunner.class)
public class RoRwSwitchTest {

    private stubs.server.TradingServer server;

    @Before
    public void setUp() throws Exception {
        server = LoginTestSupport.startServer();
    }

    @After
    public void tearDown() {
        SessionManager.instance().logout();
    }

    private static LoginActivity logIn(Intent intent) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.usernameField)).setText("demo");
        ((EditText) login.findViewById(R.id.passwordField)).setText("demo123");
        login.findViewById(R.id.loginButton).performClick();
        assertTrue(waitFor(login::isFinishing));
        return login;
    }

    @Test
    public void actionOfAReadOnlySessionRunsAfterTheReadWriteLogin() throws Exception {
        LoginActivity first = logIn(null);
        SessionManager.instance().switchReadOnly(true);
        assertTrue(waitFor(() -> SessionManager.instance().isLoggedIn() && AppContext.instance().isRoMode()));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        AtomicBoolean ran = new AtomicBoolean();
        assertTrue(RoRwSwitchLogic2.startWithListener(first, context -> ran.set(true)));
        assertFalse(ran.get());
        Intent launch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ServiceLocator.config().launchActivityClass().getName(), launch.getComponent().getClassName());

        // the launch screen leads to the full-access login form; the action waits for the user's login
        // (the user came past the welcome screen to log in); the launcher moves on once the platform is up
        zenralio.shared.persistent.PersistentSettings.instance.setWelcomePassed(true);
        Robolectric.buildActivity(zenralio.activity.image.StartupActivity.class, launch).setup();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        Intent form;
        do {
            form = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (!LoginActivity.class.getName().equals(form.getComponent().getClassName()));
        assertTrue(form.getBooleanExtra(LoginActivity.EXTRA_FULL_ACCESS_RELOGIN, false));
        logIn(form);
        assertTrue(waitFor(ran::get));
        assertFalse(AppContext.instance().isRoMode());
        // the stand-in saw the new, read-write login
        assertTrue(server.clients.stream().anyMatch(c -> "demo".equals(c.username) && !c.readOnly));
    }
}
