package zenralio.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zenralio.activity.login.LoginTestSupport.waitFor;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.bridge.SessionManager;
import stubs.server.TradingServer;
import zenralio.app.R;

/** The login screen against the stand-in server (J06). */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private TradingServer server;

    @Before
    public void setUp() throws Exception {
        server = LoginTestSupport.startServer();
    }

    @After
    public void tearDown() {
        SessionManager.instance().logout();
    }

    private static LoginActivity open() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static void submit(LoginActivity activity, String user, String password) {
        ((EditText) activity.findViewById(R.id.usernameField)).setText(user);
        ((EditText) activity.findViewById(R.id.passwordField)).setText(password);
        activity.findViewById(R.id.loginButton).performClick();
    }

    @Test
    public void demoUserLogsInAndTheMainScreenOpens() throws Exception {
        LoginActivity activity = open();
        submit(activity, "demo", "demo123");

        assertTrue(waitFor(() -> SessionManager.instance().isLoggedIn()));
        assertEquals("U1234567", SessionManager.instance().getAccounts()[0]);
        assertTrue(waitFor(activity::isFinishing));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals("zenralio.activity.main.RootContainerActivity", next.getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsTheServersError() throws Exception {
        LoginActivity activity = open();
        submit(activity, "demo", "not-the-password");

        TextView error = activity.findViewById(R.id.loginError);
        assertTrue(waitFor(() -> error.getVisibility() == View.VISIBLE));
        assertEquals("Invalid username or password.", error.getText().toString());
        assertFalse(SessionManager.instance().isLoggedIn());
        assertFalse(activity.isFinishing());
        assertTrue(activity.findViewById(R.id.loginButton).isEnabled());
    }

    @Test
    public void emptyFieldsAreCaughtBeforeAnythingIsSent() throws Exception {
        LoginActivity activity = open();
        submit(activity, "", "demo123");
        assertEquals(activity.getString(R.string.emptyUsernameMessage), ShadowToast.getTextOfLatestToast());

        submit(activity, "demo", "  ");
        assertEquals(activity.getString(R.string.emptyPasswordMessage), ShadowToast.getTextOfLatestToast());

        waitFor(() -> false);
        assertTrue(server.clients.isEmpty());
        assertFalse(SessionManager.instance().isLoginPending());
    }

    @Test
    public void paperTradingChoiceLogsIntoThePaperAccount() throws Exception {
        LoginActivity activity = open();
        activity.paperSwitch.setChecked(true);
        submit(activity, "demo", "demo123");

        assertTrue(waitFor(() -> SessionManager.instance().isLoggedIn()));
        assertTrue(SessionManager.instance().getLoginMode().isPaper());
        assertEquals("DU1234567", SessionManager.instance().getAccounts()[0]);
        // the choice is kept for the next start
        assertTrue(open().paperSwitch.isChecked());
    }
}
