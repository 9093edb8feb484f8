/*
 * Drives LoginActivity under Robolectric against a TradingServer that setUp restarts for each test
 * through LoginTestSupport.startServer, which also logs out and resets shared app state. Each test
 * fills the username and password fields and clicks the login button, then polls with waitFor,
 * which idles the main looper and sleeps 10 ms up to 3000 times, because the session answers from
 * its own threads. Results are read from the SessionManager singleton, PersistentStore's token
 * storage, the server's client and telemetry lists, and the application's queue of started
 * activities. tearDown logs out so the next test begins logged out.
 */
package zenralio.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zenralio.activity.login.LoginTestSupport.waitFor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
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

import app.android.ServiceLocator;
import app.bridge.PlatformBridge;
import app.bridge.SessionManager;
import control.LogoffReason;
import zenralio.shared.app.AppContext;
import zenralio.shared.app.LogoutManager;
import zenralio.shared.auth.token.PinAuthDialogFragment;
import zenralio.shared.persistent.PersistentStore;
import stubs.server.TradingServer;
import stubs.server.WebAppPages;
import zenralio.app.R;

/** The login screen against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Server of the current test, kept so assertions can read its connected clients and telemetry
     * records and can shift its clock.
     */
    private TradingServer server;

    @Before
    public void setUp() throws Exception {
        // A server left running by an earlier test is stopped before a new one starts, so clients
        // and lists from earlier tests do not carry over.
        server = LoginTestSupport.startServer();
    }

    @After
    public void tearDown() {
        // The session lives on the SessionManager singleton and outlives the test instance, so it
        // is ended here.
        SessionManager.instance().logout();
    }

    private static LoginActivity open() {
        // setup() takes the activity through create, start and resume, so its views exist and can
        // be found by id.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Fills both fields and clicks, the path a user takes, so the form's own checks and the login
     * request run from the click.
     */
    private static void submit(LoginActivity activity, String user, String password) {
        ((EditText) activity.findViewById(R.id.usernameField)).setText(user);
        ((EditText) activity.findViewById(R.id.passwordField)).setText(password);
        activity.findViewById(R.id.loginButton).performClick();
    }

    @Test
    public void demoUserLogsInAndTheMainScreenIsAskedFor() throws Exception {
        LoginActivity activity = open();
        submit(activity, "demo", "demo123");

        // The login completes off the main thread, so the flag is polled rather than read once.
        assertTrue(waitFor(() -> SessionManager.instance().isLoggedIn()));
        assertEquals("U1234567", SessionManager.instance().getAccounts()[0]);
        // A successful login finishes the login screen.
        assertTrue(waitFor(activity::isFinishing));
        // the login's telemetry reached the server at the login's end
        assertTrue(waitFor(() -> server.telemetry.stream().anyMatch(r -> r.startsWith("demo ") && r.contains("\"a\":\"finish\""))));
        // the router took the login result and opens the main screen once it is in the build
        assertTrue(ServiceLocator.isInitialized());
        // The started-activity check runs only when PlatformBridge resolves a class for MAIN;
        // without one there is no main screen to expect.
        if (PlatformBridge.classOf(PlatformBridge.MAIN) != null) {
            // getNextStartedActivity removes the oldest intent started from the application and
            // returns it, or null when none is queued.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNotNull(next);
            assertEquals(PlatformBridge.MAIN, next.getComponent().getClassName());
        }
    }

    @Test
    public void wrongPasswordShowsTheServersError() throws Exception {
        LoginActivity activity = open();
        submit(activity, "demo", "not-the-password");

        TextView error = activity.findViewById(R.id.loginError);
        // The error view becomes visible only once the server's answer has reached the main
        // thread.
        assertTrue(waitFor(() -> error.getVisibility() == View.VISIBLE));
        assertEquals("Invalid username or password.", error.getText().toString());
        assertFalse(SessionManager.instance().isLoggedIn());
        // After a refused login the screen stays open and the button is enabled again for another
        // try.
        assertFalse(activity.isFinishing());
        assertTrue(activity.findViewById(R.id.loginButton).isEnabled());
    }

    @Test
    public void emptyFieldsAreCaughtBeforeAnythingIsSent() throws Exception {
        LoginActivity activity = open();
        // An empty username is refused by the form itself and reported as a toast.
        submit(activity, "", "demo123");
        assertEquals("Please enter your username.", ShadowToast.getTextOfLatestToast());

        // A password of only spaces is refused as if it were empty.
        submit(activity, "demo", "  ");
        assertEquals("Please enter your password.", ShadowToast.getTextOfLatestToast());

        // The pause and the looper idle give any request that had been started time to reach the
        // server before the checks that no client connected and no login is pending.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.clients.isEmpty());
        assertFalse(SessionManager.instance().isLoginPending());
    }

    /** A user with a second factor gets the PIN dialog; the code from the device completes the login. */
    @Test
    public void secondFactorCodeIsEnteredInThePinDialog() throws Exception {
        LoginActivity activity = open();
        submit(activity, "demo2fa", "demo123");
        // The PIN dialog is found by the tag pin_auth_fragment; until its code is sent the user is
        // not logged in.
        assertTrue(waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("pin_auth_fragment") != null));
        assertFalse(SessionManager.instance().isLoggedIn());

        PinAuthDialogFragment pin = (PinAuthDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("pin_auth_fragment");
        // pinField is set directly on the fragment, and the positive button of its AlertDialog
        // sends the code.
        pin.pinField.setText("123456");
        ((AlertDialog) pin.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> SessionManager.instance().isLoggedIn()));
        assertEquals("U7654321", SessionManager.instance().getAccounts()[0]);
    }

    /** The session's token is kept in the app's persistent store; an auto login logs in with it. */
    @Test
    public void storedTokenLogsInAgainWithoutThePassword() throws Exception {
        // A password login first, so that a token is written to persistent storage.
        submit(open(), "demo", "demo123");
        assertTrue(waitFor(() -> SessionManager.instance().isLoggedIn()));
        // The token becomes valid after the login completes, so it is polled; the store check then
        // confirms it was persisted.
        assertTrue(waitFor(() -> AppContext.getInstance().getStoredTokenAccess().hasValidToken()));
        assertTrue(PersistentStore.getInstance().getTokenStorage().hasToken());

        // The boolean extra zenralio.paid.auto.login makes the new login screen log in with the
        // stored token, with no field filled.
        Intent autoLogin = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("zenralio.paid.auto.login", true);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, autoLogin).setup().get();
        // The following check needs exactly one connected client, all of them demo, so the earlier
        // password session's connection has been replaced by the token login's.
        assertTrue(waitFor(activity::isFinishing));
        // a new connection logged in as the user, with the token only (the password was "")
        assertTrue(waitFor(() -> server.clients.size() == 1
                && server.clients.stream().allMatch(c -> "demo".equals(c.username))));
        assertTrue(waitFor(() -> SessionManager.instance().isLoggedIn()));
        // in the trading mode the user logged in with (live), not asked again
        assertFalse(SessionManager.instance().getLoginMode().isPaper());
        // The same account as after the password login, so the token leads to the same user.
        assertEquals("U1234567", SessionManager.instance().getAccounts()[0]);
    }

    /** A stored token that has expired is refused; the login form comes back with the server's message. */
    @Test
    public void expiredStoredTokenBringsBackTheLoginForm() throws Exception {
        submit(open(), "demo", "demo123");
        // A valid token must exist before the clock is moved, or the expiry check would have
        // nothing to refuse.
        assertTrue(waitFor(() -> PersistentStore.getInstance().getTokenStorage().hasValidToken()));
        // two days later (the stand-in's tokens live one day)
        server.clock = () -> System.currentTimeMillis() + 2 * 86400000L;
        // The server's clock stays shifted for the rest of this test; the next startServer sets it
        // back to System::currentTimeMillis. Clearing the queue drops intents from the password
        // login, so the intents read below come from the auto login.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        Intent autoLogin = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("zenralio.paid.auto.login", true);
        assertTrue(waitFor(Robolectric.buildActivity(LoginActivity.class, autoLogin).setup().get()::isFinishing));
        // A one-element array lets the lambda keep the intent it found, since a local captured by
        // a lambda must be effectively final.
        Intent[] next = new Intent[1];
        // Each poll removes one intent; ones that do not target LoginActivity are consumed and the
        // next poll takes the following one.
        assertTrue(waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(LoginActivity.class.getName())));
        // The relaunch intent is built into a new login screen whose error view must show the
        // server's expiry message.
        TextView error = Robolectric.buildActivity(LoginActivity.class, next[0]).setup().get().findViewById(R.id.loginError);
        assertEquals(stubs.server.LoginHandler.TOKEN_EXPIRED, error.getText().toString());
        assertFalse(SessionManager.instance().isLoggedIn());
        assertFalse(PersistentStore.getInstance().getTokenStorage().hasValidToken());
    }

    /** The login keeps the misc links; the next login form shows the reset-password link, whose tap opens the reset page. */
    @Test
    public void resetPasswordLinkOpensTheResetPage() throws Exception {
        // The web pages server gives, through pageUrl, the address the reset link is expected to
        // open.
        WebAppPages pages = WebAppPages.startDefault();
        submit(open(), "demo", "demo123");
        // The misc links arrive with the login and are kept raw in PersistentStore; the logout
        // that follows leaves them there.
        assertTrue(waitFor(() -> PersistentStore.getInstance().getMiscUrlsRaw() != null));
        SessionManager.instance().logout();

        LoginActivity activity = open();
        View reset = activity.findViewById(R.id.resetPasswordView);
        assertEquals(View.VISIBLE, reset.getVisibility());
        // Cleared so the intent read after the click is the one the click started.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        reset.performClick();
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(pages.pageUrl("RESET_PASSWORD"), page.getDataString());
    }

    /** A user's logout ends the session, forgets the stored token and opens the login screen. */
    @Test
    public void logoutEndsTheSessionAndForgetsTheStoredToken() throws Exception {
        submit(open(), "demo", "demo123");
        assertTrue(waitFor(() -> SessionManager.instance().isLoggedIn()));
        // Both the session and a valid stored token must exist before the logout, or the checks
        // after it would pass without testing anything.
        assertTrue(waitFor(() -> PersistentStore.getInstance().getTokenStorage().hasValidToken()));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        LogoutManager.logout(LogoffReason.REGULAR);
        // The logout completes on other threads; it is done once the session reports logged out
        // and the server has no client left.
        assertTrue(waitFor(() -> !SessionManager.instance().isLoggedIn() && server.clients.isEmpty()));
        // the user stays known, the token's data is gone
        assertFalse(PersistentStore.getInstance().getTokenStorage().hasValidToken());
        // The queue was cleared before the logout, so this intent is the one the logout started.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void paperTradingChoiceLogsIntoThePaperAccount() throws Exception {
        WebAppPages pages = WebAppPages.startDefault();
        // Cleared so only telemetry posted by this login is matched below.
        pages.telemetry.clear();
        LoginActivity activity = open();
        // paperSwitch is turned on before the submit so the login asks for paper trading.
        activity.paperSwitch.setChecked(true);
        submit(activity, "demo", "demo123");

        assertTrue(waitFor(() -> SessionManager.instance().isLoggedIn()));
        assertTrue(SessionManager.instance().getLoginMode().isPaper());
        // The paper account differs from the live account the same user gets.
        assertEquals("DU1234567", SessionManager.instance().getAccounts()[0]);
        // outside live mode the login's telemetry is posted to the web-app stand-in
        assertTrue(waitFor(() -> pages.telemetry.stream().anyMatch(t -> t.contains("\"user\""))));
        // the choice is kept for the next start, whose form is marked as simulated trading
        LoginActivity next = open();
        // A newly opened form shows the switch as the previous login left it.
        assertTrue(next.paperSwitch.isChecked());
        assertEquals("Simulated trading", ((android.widget.TextView) next.findViewById(R.id.watermark_text)).getText().toString());
    }
}
