/*
 * Logs in through LoginActivity against the server from LoginTestSupport, then opens
 * DiscoverActivity and reads the URL its web view loads. That URL's sso_token must be one the
 * server issued for the same user. setUp makes SessionManager the source of SSO parameters, so
 * tokens come from the logged-in session. tearDown logs out and clears RestWebAppSsoParamsMgr,
 * since both are static and shared across tests.
 */
package app.sso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static zenralio.activity.login.LoginTestSupport.waitFor;

import android.net.Uri;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.bridge.SessionManager;
import ssoserver.RestWebAppSsoParamsMgr;
import stubs.server.TradingServer;
import stubs.server.WebAppPages;
import zenralio.activity.login.LoginActivity;
import zenralio.activity.login.LoginTestSupport;
import zenralio.activity.melneno.restapiwebapp.discover.DiscoverActivity;
import zenralio.app.R;

import static org.robolectric.Shadows.shadowOf;

/** A web app of the logged-in user is signed in with the SSO token the session gets from the server. */
@RunWith(RobolectricTestRunner.class)
public class SsoSessionTest {

    private TradingServer server;

    @Before
    public void setUp() throws Exception {
        server = LoginTestSupport.startServer();
        // the web-app pages (their address is the setting the server's SSO parameters carry)
        WebAppPages.startDefault();
        // the session is the app's source of SSO parameters (another test may have replaced it)
        RestWebAppSsoParamsMgr.clear();
        // Set right after clear, so SSO parameters are requested through the session's
        // requestSsoParams.
        RestWebAppSsoParamsMgr.setSource(SessionManager.instance()::requestSsoParams);
    }

    @After
    public void tearDown() {
        SessionManager.instance().logout();
        RestWebAppSsoParamsMgr.clear();
    }

    @Test
    public void webAppPageCarriesTheSessionsSsoToken() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.usernameField)).setText("demo");
        ((EditText) login.findViewById(R.id.passwordField)).setText("demo123");
        login.findViewById(R.id.loginButton).performClick();
        // The click does not log in synchronously, so the test waits until the session reports
        // that it is logged in.
        assertTrue(waitFor(() -> SessionManager.instance().isLoggedIn()));

        DiscoverActivity activity = Robolectric.buildActivity(DiscoverActivity.class,
                DiscoverActivity.getStartIntent(RuntimeEnvironment.getApplication(), "c-1")).setup().get();
        String[] url = new String[1];
        // The lambda both checks for the URL and stores it in url[0], because a lambda cannot
        // assign a local variable; the array carries the URL out for parsing.
        assertTrue(waitFor(() -> activity.fragment().webView() != null
                && (url[0] = shadowOf(activity.fragment().webView()).getLastLoadedUrl()) != null));
        String token = Uri.parse(url[0]).getQueryParameter("sso_token");
        assertNotNull(url[0], token);
        // Looking the token up in the server's ssoTokens must give demo, the user who logged in
        // above.
        assertEquals("demo", server.ssoTokens.get(token));
    }
}
