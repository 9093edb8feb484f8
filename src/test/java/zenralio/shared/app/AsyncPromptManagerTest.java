/*
 * Runs a full login through LoginActivity against the TradingServer that LoginTestSupport starts,
 * then opens RootContainerActivity from the intent that login launched. sendPrompt pushes
 * async-prompt messages to every logged-in client, the server's handler for "R" collects the
 * client's answers in m_replies, and prompts() reads the AsyncPromptHandler of whichever host is
 * current. Because the session runs outside the test thread, each check polls with waitFor.
 * tearDown logs out and clears the ServiceLocator services, so no session or host carries into the
 * next test.
 */
package zenralio.shared.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.android.ServiceLocator;
import app.brarovia.FieldTags;
import app.bridge.SessionHostContext;
import app.bridge.SessionManager;
import asyncui.AsyncPromptHandler;
import dialogs.BaseActionDialog;
import stubs.server.ClientSession;
import stubs.server.ServerMessage;
import stubs.server.TradingServer;
import zenralio.activity.login.LoginActivity;
import zenralio.activity.login.LoginTestSupport;
import zenralio.activity.main.RootContainerActivity;
import zenralio.app.R;

/**
 * A question the server sends during the session shows as a dialog on the screen the user is
 * on; the chosen answer goes back to the server and the prompt is gone. A prompt left open comes
 * back on the next screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AsyncPromptManagerTest {

    /**
     * Filled by the server's handler and read by the test's polling; a copy-on-write list allows
     * writes from another thread while the test iterates or reads.
     */
    private final List<ServerMessage> m_replies = new CopyOnWriteArrayList<>();

    @After
    public void tearDown() {
        SessionManager.instance().logout();
        ServiceLocator.setServices(null);
    }

    private ActivityController<RootContainerActivity> loginToMainScreen(TradingServer server) throws Exception {
        // The reply handler is registered before login so no answer can arrive unseen.
        server.register("R", (client, m) -> m_replies.add(m));
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.usernameField)).setText("demo");
        ((EditText) login.findViewById(R.id.passwordField)).setText("demo123");
        login.findViewById(R.id.loginButton).performClick();
        // Login completes asynchronously; once the activity is finishing, the next started intent
        // is the one it launched for the main screen.
        assertTrue(LoginTestSupport.waitFor(login::isFinishing));
        final Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(RootContainerActivity.class, next).setup();
    }

    private static void sendPrompt(TradingServer server, String id, String text) throws Exception {
        // Each prompt carries the request id "req-" plus the id and a fixed session id; its two
        // options give the two buttons counted in the first test.
        for (ClientSession client : server.clients) {
            if (client.isLoggedIn()) {
                client.send(new ServerMessage(SessionHostContext.TYPE_ASYNC_PROMPT)
                        .put(String.valueOf(FieldTags.REQUEST_ID.id()), "req-" + id)
                        .put(String.valueOf(FieldTags.SESSION_ID.id()), "s1")
                        .put(String.valueOf(FieldTags.MESSAGE_ID.id()), id)
                        .put(String.valueOf(FieldTags.TEXT.id()), text)
                        .put(String.valueOf(FieldTags.OPTIONS.id()), "Yes;No"));
            }
        }
    }

    private static AsyncPromptHandler prompts() {
        // The current host follows the screen in front, so every call looks it up again.
        return ServiceLocator.instance().currentHost().asyncPrompts();
    }

    @Test
    public void aServerPromptIsShownAndTheAnswerReachesTheServer() throws Exception {
        final TradingServer server = LoginTestSupport.startServer();
        final RootContainerActivity main = loginToMainScreen(server).get();

        sendPrompt(server, "m1", "Transmit the order anyway?");
        assertTrue(LoginTestSupport.waitFor(() -> prompts().getCurrentDialog() != null));
        final BaseActionDialog dialog = prompts().getCurrentDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main, dialog.getOwnerActivity());
        assertTrue(shows(dialog, "Transmit the order anyway?"));
        assertEquals(2, dialog.getButtonsLayout().getChildCount());

        // The first button carries the first option, so the reply must hold "Yes" together with
        // the prompt's request and session ids.
        dialog.getButtonsLayout().getChildAt(0).performClick();
        assertTrue(LoginTestSupport.waitFor(() -> !m_replies.isEmpty()));
        final ServerMessage reply = m_replies.get(0);
        assertEquals("req-m1", reply.get(String.valueOf(FieldTags.REQUEST_ID.id())));
        assertEquals("Yes", reply.get(String.valueOf(FieldTags.OPTIONS.id())));
        assertEquals("s1", reply.get(String.valueOf(FieldTags.SESSION_ID.id())));
        assertFalse(dialog.isShowing());
        assertNull(prompts().getCurrentDialog());

        // An answered prompt that comes again is not asked a second time.
        sendPrompt(server, "m1", "Transmit the order anyway?");
        // An absence cannot be waited for, so the main looper is idled 30 times with 10 ms pauses,
        // about 300 ms, giving a repeated prompt time to arrive before checking that no dialog
        // opened.
        for (int i = 0; i < 30; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNull(prompts().getCurrentDialog());
    }

    @Test
    public void anOpenPromptComesBackOnTheNextScreen() throws Exception {
        final TradingServer server = LoginTestSupport.startServer();
        final ActivityController<RootContainerActivity> first = loginToMainScreen(server);

        sendPrompt(server, "m2", "Read the new disclosure?");
        assertTrue(LoginTestSupport.waitFor(() -> prompts().getCurrentDialog() != null));
        final BaseActionDialog shown = prompts().getCurrentDialog();

        // Pausing and stopping the first screen closes its dialog and clears the current dialog,
        // while the unanswered prompt stays pending.
        first.pause().stop();
        assertFalse(shown.isShowing());
        assertNull(prompts().getCurrentDialog());

        // The second screen is built without an intent; once it becomes the host, the same prompt
        // "m2" is shown again, owned by it.
        final RootContainerActivity second = Robolectric.buildActivity(RootContainerActivity.class).setup().get();
        assertTrue(LoginTestSupport.waitFor(() -> prompts().getCurrentDialog() != null));
        assertEquals(second, prompts().getCurrentDialog().getOwnerActivity());
        assertEquals("m2", prompts().getCurrentDialog().getPromptId());
        assertNotNull(prompts().getCurrentDialog().getButtonsLayout());
    }

    private static boolean shows(BaseActionDialog dialog, String text) {
        return find(dialog.getWindow().getDecorView(), text);
    }

    /**
     * Depth-first search of the view tree for a TextView whose text contains the given string, so
     * a partial match is enough.
     */
    private static boolean find(android.view.View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return true;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                if (find(((android.view.ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
