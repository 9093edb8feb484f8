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

/** In a read-only session an action that needs full access waits for the read-write login, then runs. */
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

    /** The authenticator user's login form: the login waits for the challenge screen it starts. */
    private static zenralio.activity.lorvavia.challenge.LorvaViaChallengeActivity challengeOfLogin(Intent intent) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.usernameField)).setText("demokey");
        ((EditText) login.findViewById(R.id.passwordField)).setText("demo123");
        login.findViewById(R.id.loginButton).performClick();
        Intent[] next = new Intent[1];
        assertTrue(waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().endsWith("LorvaViaChallengeActivity")));
        return Robolectric.buildActivity(zenralio.activity.lorvavia.challenge.LorvaViaChallengeActivity.class, next[0]).setup().get();
    }

    private static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void actionOfAReadOnlySessionRunsAfterTheReadWriteLogin() throws Exception {
        // the authenticator user enables the device, then goes on read-only (Back from the PIN page shows both buttons)
        zenralio.activity.lorvavia.challenge.LorvaViaChallengeActivity challenge = challengeOfLogin(null);
        challenge.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        challenge.findViewById(R.id.lorvavia_enable_user).performClick();
        android.app.Activity enable = Robolectric.buildActivity(zenralio.activity.lorvavia.enableuser.LorvaViaEnableUserActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        type(enable, R.id.lorvavia_form_field_1, "demokey");
        type(enable, R.id.lorvavia_form_field_2, "K7Q2M9X4");
        type(enable, R.id.lorvavia_form_field_3, "2468");
        enable.findViewById(R.id.lorvavia_form_submit).performClick();
        challenge.findViewById(R.id.lorvavia_read_only).performClick();
        assertTrue(waitFor(() -> SessionManager.instance().isLoggedIn() && AppContext.instance().isRoMode()));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        AtomicBoolean ran = new AtomicBoolean();
        assertTrue(RoRwSwitchLogic2.startWithListener(challenge, context -> ran.set(true)));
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
        // the read-write login asks for the second factor: the authenticator's PIN answers it
        challenge = challengeOfLogin(form);
        type(challenge, R.id.lorvavia_pin_field, "2468");
        challenge.findViewById(R.id.lorvavia_pin_submit).performClick();
        assertTrue(waitFor(ran::get));
        assertFalse(AppContext.instance().isRoMode());
        // the stand-in saw the new, read-write login
        assertTrue(server.clients.stream().anyMatch(c -> "demokey".equals(c.username) && !c.readOnly));
    }
}
