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

    @Before
    public void setUp() throws Exception {
        LoginTestSupport.startServer();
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

        // the full-access login (what the launch screen leads to) lets the action go on
        logIn(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra(LoginActivity.EXTRA_FULL_ACCESS_RELOGIN, true));
        assertTrue(waitFor(ran::get));
        assertFalse(AppContext.instance().isRoMode());
    }
}
