/*
 * Exercises the device authenticator screens under Robolectric: enableUser registers the demokey
 * user through the enable-user form, challengeScreenOfLogin submits that user's login and builds
 * the challenge activity from the intent the login starts, and each test then types into the PIN
 * or challenge fields and clicks. A fresh TradingServer per test comes from
 * LoginTestSupport.startServer, and the static login field keeps the last login form so a test can
 * read its error view after the challenge ends. waitFor polls for results that arrive from the
 * session's threads, and tearDown logs out.
 */
package zenralio.activity.lorvavia.challenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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

import app.bridge.SessionManager;
import manager.IbKeyManager;
import stubs.server.LoginHandler;
import stubs.server.TradingServer;
import zenralio.activity.login.LoginActivity;
import zenralio.activity.login.LoginTestSupport;
import zenralio.activity.lorvavia.LorvaViaActivity;
import zenralio.activity.lorvavia.changepin.LorvaViaChangePinActivity;
import zenralio.activity.lorvavia.enableuser.LorvaViaEnableUserActivity;
import zenralio.app.R;
import zenralio.lorvavia.LorvaViaErrorMessages;

/** The device authenticator's challenge screen, reached from the login of a user who has it. */
@RunWith(RobolectricTestRunner.class)
public class LorvaViaChallengeTest {

    /**
     * Server of this test, read for its connected clients, its changed devices and a user's
     * activation code.
     */
    private TradingServer server;

    @Before
    public void setUp() throws Exception {
        server = LoginTestSupport.startServer();
    }

    @After
    public void tearDown() {
        // Ends the session on the singleton so the next test starts logged out.
        SessionManager.instance().logout();
    }

    /**
     * Searching from the window's decor view reaches fields inside fragments as well as those in
     * the activity's own layout.
     */
    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** Enables the demo authenticator user through the enable-user screen. */
    private static void enableUser(String pin) {
        // Built from a plain intent, so the enable-user form is used outside any login.
        LorvaViaEnableUserActivity a = Robolectric.buildActivity(LorvaViaEnableUserActivity.class).setup().get();
        // Idling lets the form finish attaching before its fields are looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        type(a.getWindow().getDecorView(), R.id.lorvavia_form_field_1, "demokey");
        // The value typed into the second field is the same one later given to
        // LoginHandler.authenticatorPasscode to compute the expected passcode.
        type(a.getWindow().getDecorView(), R.id.lorvavia_form_field_2, "K7Q2M9X4");
        type(a.getWindow().getDecorView(), R.id.lorvavia_form_field_3, pin);
        a.findViewById(R.id.lorvavia_form_submit).performClick();
        // Checked at once, with no waitFor, so the submit finishes the screen on the main thread.
        assertTrue(a.isFinishing());
    }

    /** The login form of the last challengeScreenOfLogin. */
    private static LoginActivity login;

    /**
     * Returns the challenge screen that the demokey login starts; the poll fails the test if no
     * intent for the challenge activity appears.
     */
    private static LorvaViaChallengeActivity challengeScreenOfLogin() throws Exception {
        // Kept in the static field so a test can read this form's errorView after the challenge
        // screen has finished.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.usernameField)).setText("demokey");
        ((EditText) login.findViewById(R.id.passwordField)).setText("demo123");
        login.findViewById(R.id.loginButton).performClick();
        // A one-element array lets the lambda keep the intent it found.
        Intent[] started = new Intent[1];
        // Each poll removes one started intent; those for other screens are consumed until one
        // targets LorvaViaChallengeActivity.
        assertTrue(waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && started[0].getComponent().getClassName().equals(LorvaViaChallengeActivity.class.getName())));
        // Built from the intent the login started, so the screen serves that login's challenge.
        return Robolectric.buildActivity(LorvaViaChallengeActivity.class, started[0]).setup().get();
    }

    @Test
    public void loginChallengeIsAnsweredAfterThePin() throws Exception {
        // The user is enabled first, so the login's challenge asks for the PIN.
        enableUser("2468");
        LorvaViaChallengeActivity screen = challengeScreenOfLogin();
        LorvaViaChallengeController controller = screen.getHostFragment().getController();
        assertEquals(LorvaViaChallengeMode.PIN, controller.challengeMode);
        assertFalse(SessionManager.instance().isLoggedIn());
        // the PIN page shows alone: the buttons' page is not under it, to be tapped through it
        assertTrue(screen.findViewById(R.id.lorvavia_pin_field).isShown());
        // lorvavia_change_pin belongs to the buttons' page; it not being shown means that page is
        // not beneath the PIN page.
        assertFalse(screen.findViewById(R.id.lorvavia_change_pin).isShown());

        type(screen.getWindow().getDecorView(), R.id.lorvavia_pin_field, "2468");
        screen.findViewById(R.id.lorvavia_pin_submit).performClick();
        // The enabled PIN completes the login and the challenge screen finishes.
        assertTrue(waitFor(() -> SessionManager.instance().isLoggedIn()));
        assertTrue(screen.isFinishing());
        assertEquals("U7654321", SessionManager.instance().getAccounts()[0]);
    }

    /**
     * Back from the PIN page shows the buttons' page: a user not yet enabled on the device enables it from there. Its
     * Change device reaches the server during the login: the device enabled before no longer answers, and the next
     * login asks to enable the authenticator again, with the new activation code.
     */
    @Test
    public void backFromThePinPageShowsTheButtons() throws Exception {
        LorvaViaChallengeActivity screen = challengeScreenOfLogin();
        // Back goes through the dispatcher as a system back would; idling runs its callbacks.
        screen.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Back from the PIN page keeps the screen open and switches it to the buttons' page.
        assertFalse(screen.isFinishing());
        assertTrue(screen.findViewById(R.id.lorvavia_change_pin).isShown());
        // This test has not enabled the user, so the enable-user button starts the enable-user
        // activity.
        screen.findViewById(R.id.lorvavia_enable_user).performClick();
        assertEquals(LorvaViaEnableUserActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        screen.findViewById(R.id.lorvavia_change_device).performClick();
        // The change-device request is recorded by the server in changedDevices under the
        // username.
        assertTrue(waitFor(() -> server.data.changedDevices.contains("demokey")));
        enableUser("2468");
        LorvaViaChallengeActivity next = challengeScreenOfLogin();
        type(next.getWindow().getDecorView(), R.id.lorvavia_pin_field, "2468");
        next.findViewById(R.id.lorvavia_pin_submit).performClick();
        // The expected text is LoginHandler's DEVICE_CHANGED pattern filled with the activation
        // code the server now holds for demokey.
        String asked = String.format(LoginHandler.DEVICE_CHANGED, server.data.activationCode("demokey"));
        // The message appears on the login form, read through the static login field set by the
        // last challengeScreenOfLogin.
        assertTrue(waitFor(() -> asked.equals(login.errorView.getText().toString())));
    }

    /** In the login the authenticator's error gives the second factor up: the login ends, nothing is sent. */
    @Test
    public void wrongPinGivesTheLoginUp() throws Exception {
        enableUser("2468");
        LorvaViaChallengeActivity screen = challengeScreenOfLogin();
        // A PIN that differs from the one enabled.
        type(screen.getWindow().getDecorView(), R.id.lorvavia_pin_field, "1111");
        screen.findViewById(R.id.lorvavia_pin_submit).performClick();
        assertTrue(waitFor(screen::isFinishing));
        // With the second factor given up, no client stays connected and the session stays logged
        // out.
        assertTrue(waitFor(() -> server.clients.isEmpty()));
        assertFalse(SessionManager.instance().isLoggedIn());
    }

    /** Without a login challenge the user types one (from another device) and reads the response. */
    @Test
    public void typedChallengeIsCheckedAndAnswered() throws Exception {
        enableUser("2468");
        // Built from a plain intent with no login challenge, so the screen asks the user to type a
        // challenge.
        LorvaViaChallengeActivity screen = Robolectric.buildActivity(LorvaViaChallengeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LorvaViaChallengeActivity.class)).setup().get();
        View root = screen.getWindow().getDecorView();
        // A two-character challenge is refused on the screen itself: its error shows and no PIN
        // field is added.
        type(root, R.id.lorvavia_challenge_field, "ab");
        screen.findViewById(R.id.lorvavia_challenge_submit).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lorvavia_challenge_error).getVisibility());
        assertNull(screen.findViewById(R.id.lorvavia_pin_field));

        type(root, R.id.lorvavia_challenge_field, "QX7RT2PW");
        screen.findViewById(R.id.lorvavia_challenge_submit).performClick();
        // The waitFor result is not asserted; if the PIN field never appears, the typing and click
        // that follow fail.
        waitFor(() -> screen.findViewById(R.id.lorvavia_pin_field) != null);
        type(root, R.id.lorvavia_pin_field, "2468");
        screen.findViewById(R.id.lorvavia_pin_submit).performClick();
        assertTrue(waitFor(() -> screen.findViewById(R.id.lorvavia_passcode).getVisibility() == View.VISIBLE));
        // The expected passcode is computed by LoginHandler.authenticatorPasscode from the value
        // typed at enabling and the typed challenge.
        assertEquals(LoginHandler.authenticatorPasscode("K7Q2M9X4", "QX7RT2PW"),
                ((TextView) screen.findViewById(R.id.lorvavia_passcode)).getText().toString());

        // outside a login a wrong PIN shows the authenticator's error
        screen.findViewById(R.id.lorvavia_challenge_submit).performClick();
        // Submitting the challenge again brings the PIN field back for a second answer.
        waitFor(() -> screen.findViewById(R.id.lorvavia_pin_field) != null);
        type(root, R.id.lorvavia_pin_field, "1111");
        screen.findViewById(R.id.lorvavia_pin_submit).performClick();
        // The alert view exists only once the error is shown, so its presence is polled before its
        // text is compared.
        assertTrue(waitFor(() -> screen.findViewById(R.id.lorvavia_alert_text) != null));
        assertEquals(LorvaViaErrorMessages.INVALID_PIN.getText(),
                ((TextView) screen.findViewById(R.id.lorvavia_alert_text)).getText().toString());
    }

    @Test
    public void changedPinReplacesTheOldOne() throws Exception {
        enableUser("2468");
        // The change-pin screen is built directly; idling attaches its form before the fields are
        // typed into.
        LorvaViaChangePinActivity a = Robolectric.buildActivity(LorvaViaChangePinActivity.class).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View root = a.getWindow().getDecorView();
        // The current PIN goes first, then the new PIN in both of the next two fields.
        type(root, R.id.lorvavia_form_field_1, "2468");
        type(root, R.id.lorvavia_form_field_2, "1357");
        type(root, R.id.lorvavia_form_field_3, "1357");
        a.findViewById(R.id.lorvavia_form_submit).performClick();
        assertTrue(a.isFinishing());
        // IbKeyManager now accepts only the new PIN.
        assertTrue(new IbKeyManager().checkPin("1357"));
        assertFalse(new IbKeyManager().checkPin("2468"));
    }
}
