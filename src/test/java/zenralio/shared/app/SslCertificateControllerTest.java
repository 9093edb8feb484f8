/*
 * Runs the real login against a TradingServer that the SSL system property switches to TLS, with a
 * certificate the client does not yet trust. The static CertificateStore.trusted set is cleared
 * before and after, so an earlier test's decision cannot skip the prompt. logIn submits the
 * credentials and waits for the problem dialog of the activity's SslCertificateController. The
 * single test cancels once, then opens the certificate, goes back and trusts it, and checks a
 * logged-in TLS socket, the user's client on the server and the migrated settings file.
 */
package zenralio.shared.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static zenralio.activity.login.LoginTestSupport.waitFor;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import javax.net.ssl.SSLSocket;

import app.bridge.SessionManager;
import stubs.server.TradingServer;
import zenralio.activity.login.LoginActivity;
import zenralio.activity.login.LoginTestSupport;
import zenralio.app.R;

/** The login over TLS to a server whose certificate is not trusted asks the user first. */
@RunWith(RobolectricTestRunner.class)
public class SslCertificateControllerTest {

    private TradingServer server;

    @Before
    public void setUp() throws Exception {
        CertificateStore.trusted.clear();
        // Must be set before startServer so the server starts in TLS mode; tearDown clears it
        // again.
        System.setProperty(TradingServer.SSL_PROPERTY, "true");
        server = LoginTestSupport.startServer();
    }

    @After
    public void tearDown() {
        SessionManager.instance().logout();
        System.clearProperty(TradingServer.SSL_PROPERTY);
        server.stop();
        CertificateStore.trusted.clear();
    }

    private static Dialog logIn(LoginActivity activity) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.usernameField)).setText("demo");
        ((EditText) activity.findViewById(R.id.passwordField)).setText("demo123");
        activity.findViewById(R.id.loginButton).performClick();
        // The controller's problem dialog opens asynchronously after the click, hence the wait.
        SslCertificateController.ProblemDialog prompt = activity.sslController.getProblemDialog();
        assertTrue(waitFor(() -> prompt.getDialog() != null && prompt.getDialog().isShowing()));
        return prompt.getDialog();
    }

    @Test
    public void untrustedCertificateIsShownAndTrustingItLogsInOverTls() throws Exception {
        // the user's settings under the plain name (the migration moves them at login, over TLS as over plain)
        java.io.File plain = new java.io.File(zenralio.shared.activity.base.ConfigMigrationState.getConfigFilePath("demo"));
        // Writes a preference under the user's config name so that a settings file exists at the
        // path held in plain.
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences(zenralio.shared.persistent.UserPersistentStorage.getConfigName("demo"),
                android.content.Context.MODE_PRIVATE).edit().putString("QUOTES_SORT", "symbol").commit();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Dialog problem = logIn(activity);
        // The dialog title names the server host, and until a decision is made nobody is logged in
        // and the login screen shows the secure-connection error.
        assertTrue(((TextView) problem.findViewById(android.R.id.title)).getText().toString().contains("127.0.0.1"));
        assertFalse(SessionManager.instance().isLoggedIn());
        assertTrue(waitFor(() -> "Secure connection failed".equals(activity.errorView.getText().toString())));

        // cancel: nothing is trusted and nobody logs in
        problem.findViewById(R.id.secondButton).performClick();
        // Cancelling with the second button leaves the store empty and no session.
        assertTrue(CertificateStore.trusted.isEmpty());
        assertFalse(SessionManager.instance().isLoggedIn());

        // again; this time the user looks at the certificate, goes back and trusts it
        problem = logIn(activity);
        // The third button opens the certificate view, whose title shows the certificate subject;
        // its first button closes it and returns to the problem dialog.
        problem.findViewById(R.id.thirdButton).performClick();
        Dialog certificate = activity.sslController.certificateDialog.getDialog();
        assertTrue(((TextView) certificate.findViewById(android.R.id.title)).getText().toString().contains("CN=localhost"));
        certificate.findViewById(R.id.firstButton).performClick();
        assertNull(activity.sslController.certificateDialog.getDialog());
        // The first button on the problem dialog trusts the certificate and lets the login go
        // ahead.
        activity.sslController.getProblemDialog().getDialog().findViewById(R.id.firstButton).performClick();

        assertTrue(waitFor(() -> SessionManager.instance().isLoggedIn()));
        // The live session's socket is an SSLSocket, so the retried login really went over TLS.
        assertTrue(SessionManager.instance().getSession().connection.getSocket() instanceof SSLSocket);
        assertTrue(server.clients.stream().anyMatch(c -> "demo".equals(c.username)));
        // The settings file under the plain name disappears once the migration has run at login.
        assertTrue(waitFor(() -> !plain.exists()));
    }
}
