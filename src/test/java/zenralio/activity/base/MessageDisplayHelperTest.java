/*
 * Logs in as demo against the stub trading server and opens the main screen from the intent the
 * login screen started. It then pushes asynchronous server messages to each logged-in client
 * session and waits for each one to reach the screen. A toast with one item appears as snackbar
 * text with its action. A toast with the ACCOUNT_APPROVED display rule appears as an
 * AccountApprovedDialog fragment. A two-page wizard appears as successive alert dialogs. The send
 * helper and the two view lookups serve the single test, and tearDown clears the process-wide
 * session and service registry so neither carries into later tests.
 */
package zenralio.activity.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import androidx.appcompat.app.AlertDialog;

import app.android.ServiceLocator;
import app.brarovia.FieldTags;
import app.bridge.SessionHostContext;
import app.bridge.SessionManager;
import stubs.server.ClientSession;
import stubs.server.ServerMessage;
import stubs.server.TradingServer;
import zenralio.activity.login.LoginActivity;
import zenralio.activity.login.LoginTestSupport;
import zenralio.activity.main.RootContainerActivity;
import zenralio.activity.openaccount.AccountApprovedDialog;
import zenralio.app.R;

/**
 * What the server sends for the user during the session reaches the screen: a message with
 * one action as a snackbar with that action, an "account approved" message as its dialog, a
 * wizard page by page.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageDisplayHelperTest {

    /**
     * Runs after the test even when an assertion fails, so a failed run still leaves no logged-in
     * session or installed services behind.
     */
    @After
    public void tearDown() {
        SessionManager.instance().logout();
        ServiceLocator.setServices(null);
    }

    /**
     * Wraps the JSON payload in a server message of the given type, keyed by the numeric ids of
     * the MESSAGE_ID and DATA field tags. It sends the message only to sessions that are logged
     * in, so a call made before login delivers nothing.
     */
    private static void send(TradingServer server, String type, String id, String json) throws Exception {
        for (ClientSession client : server.clients) {
            if (client.isLoggedIn()) {
                client.send(new ServerMessage(type)
                        .put(String.valueOf(FieldTags.MESSAGE_ID.id()), id)
                        .put(String.valueOf(FieldTags.DATA.id()), json));
            }
        }
    }

    @Test
    public void serverMessagesShowOnTheMainScreen() throws Exception {
        // Starts the stub server that the login below connects to and that send later pushes
        // messages through.
        final TradingServer server = LoginTestSupport.startServer();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.usernameField)).setText("demo");
        ((EditText) login.findViewById(R.id.passwordField)).setText("demo123");
        // The login completes asynchronously, so the test waits for the login screen to finish
        // instead of asserting right after the click.
        login.findViewById(R.id.loginButton).performClick();
        assertTrue(LoginTestSupport.waitFor(login::isFinishing));
        // The main screen is built from the intent the login started, so it gets whatever extras
        // the login put there.
        final Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final RootContainerActivity main = Robolectric.buildActivity(RootContainerActivity.class, next).setup().get();

        // A toast with one item: both the message and the item's caption are expected as text
        // views somewhere inside the snackbar view.
        send(server, SessionHostContext.TYPE_ASYNC_TOAST, "t1",
                "{\"message\":\"Your deposit arrived\",\"items\":[{\"caption\":\"Open\",\"url\":\"https://example.invalid/deposit\"}]}");
        // find matches exact text anywhere in the snackbar's view tree, so this waits until the
        // message has been rendered.
        assertTrue(LoginTestSupport.waitFor(() -> find(main.snackBarView(), "Your deposit arrived") != null));
        final View action = find(main.snackBarView(), "Open");
        assertNotNull(action);
        // The action view must be visible, not merely present in the layout.
        assertEquals(View.VISIBLE, action.getVisibility());

        // Same message type as before, but the display_rule field sends it to its own dialog
        // instead of the snackbar; the second item has no url.
        send(server, SessionHostContext.TYPE_ASYNC_TOAST, "t2",
                "{\"message\":\"Your account is approved\",\"display_rule\":\"ACCOUNT_APPROVED\","
                        + "\"items\":[{\"caption\":\"Fund it\",\"url\":\"https://example.invalid/fund\"},{\"caption\":\"Later\"}]}");
        // The approved dialog is detected by fragment type among the main screen's support
        // fragments, not by its text.
        assertTrue(LoginTestSupport.waitFor(() ->
                main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof AccountApprovedDialog)));

        // a wizard of two pages: shown page by page
        send(server, SessionHostContext.TYPE_ASYNC_WIZARD, "w1", "{\"pages\":[{\"title\":\"Welcome\",\"text\":\"Your account is open.\"},"
                + "{\"title\":\"Fund it\",\"text\":\"Deposit to start trading.\"}]}");
        // wizardText returns an empty string until an AlertDialog is showing, so the wait keeps
        // polling until the first page's text appears.
        assertTrue(LoginTestSupport.waitFor(() -> wizardText().equals("Your account is open.")));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(LoginTestSupport.waitFor(() -> wizardText().equals("Deposit to start trading.")));
        // The reference is kept so the final wait checks that this same dialog closes after Done,
        // not whichever dialog is latest then.
        final AlertDialog last = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Done", last.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        last.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(LoginTestSupport.waitFor(() -> !last.isShowing()));
    }

    /**
     * Reads the message view of the most recent dialog. It returns an empty string when that
     * dialog is not an AlertDialog, is not showing or has no message view, so callers can compare
     * it with equals without a null check.
     */
    private static String wizardText() {
        final android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        final TextView text = dialog instanceof AlertDialog && dialog.isShowing() ? dialog.findViewById(android.R.id.message) : null;
        return text != null ? text.getText().toString() : "";
    }

    /**
     * Depth-first search that returns the first TextView whose text equals the given string
     * exactly. Buttons match too, since they extend TextView. A null root or no match gives null.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                final View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
