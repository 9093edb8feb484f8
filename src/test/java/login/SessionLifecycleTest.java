/*
 * Drives the SessionManager singleton against a TradingServer started for each test through
 * LoginTestSupport, using waitFor wherever state changes asynchronously. It covers token login and
 * expiry by shifting the server's clock, a second-factor code, switching to read-only access, log
 * out, and reconnecting after the server drops its clients. The state shared between steps is the
 * singleton, the server's clients set and the outcomes list filled by callbacks. tearDown restores
 * the server clock and logs out, so the singleton does not carry a session into the next test.
 */
package login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static zenralio.activity.login.LoginTestSupport.waitFor;

import com.connection.auth2.LoadedTokenDataList;
import com.connection.auth2.SessionToken;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.bridge.SessionManager;
import common.BaseError;
import control.AppConfig;
import session.LoginRequestCallback;
import stubs.server.ClientSession;
import stubs.server.LoginHandler;
import stubs.server.TradingServer;
import zenralio.activity.login.LoginTestSupport;

/**
 * The session behind the login screen: token login and expiry, second factor, read-only
 * switch, log out and reconnect after a drop.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionLifecycleTest {

    private TradingServer server;
    /**
     * The same instance is used by every test, which is why tearDown logs out.
     */
    private final SessionManager sessions = SessionManager.instance();
    /**
     * Filled by callback(): a success adds the LoginMode and an error adds the BaseError.
     */
    private final List<Object> outcomes = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = LoginTestSupport.startServer();
    }

    @After
    public void tearDown() {
        // Puts back the real clock in case a test shifted it.
        server.clock = System::currentTimeMillis;
        sessions.logout();
    }

    private LoginRequestCallback callback(String user, String password) {
        LoginRequestCallback cb = new LoginRequestCallback() {
            @Override public void onSuccess(LoginMode mode) { outcomes.add(mode); }
            @Override public void onError(BaseError error) { outcomes.add(error); }
        };
        cb.setUsername(user);
        cb.setPassword(password);
        return cb;
    }

    private void logInDemo() throws Exception {
        sessions.login(callback("demo", "demo123"));
        assertTrue(waitFor(sessions::isLoggedIn));
    }

    private ClientSession serverSide() {
        // Assumes exactly one connected client: iterator().next() throws on an empty set.
        return server.clients.iterator().next();
    }

    @Test
    public void sessionTokenLogsInWithoutPasswordUntilItExpires() throws Exception {
        logInDemo();
        // The token has to be read while logged in. After logout it is null, as the log-out test
        // asserts.
        SessionToken token = SessionManager.currentSessionToken("demo");
        assertNotNull(token);
        sessions.logout();

        // An empty password plus the loaded token, so the token alone has to carry the login.
        LoginMode byToken = new LoginMode("demo", "", new LoadedTokenDataList(token), false);
        sessions.startSession(byToken);
        assertTrue(waitFor(sessions::isLoggedIn));
        assertEquals("U1234567", sessions.getAccounts()[0]);
        sessions.logout();

        // Moves the server clock one second past the token's lifetime, so the same token is now
        // expired from the server's view.
        server.clock = () -> System.currentTimeMillis() + server.data.tokenLifetimeMillis() + 1000;
        // Cleared before this attempt so that index 0 below is its outcome.
        outcomes.clear();
        // No user name and an empty password, so the failure can only come from the token. It
        // arrives through onError carrying TOKEN_EXPIRED.
        sessions.begin(byToken, "", callback(null, ""));
        assertTrue(waitFor(() -> !outcomes.isEmpty()));
        assertEquals(LoginHandler.TOKEN_EXPIRED, ((BaseError) outcomes.get(0)).getMessage());
        assertFalse(sessions.isLoggedIn());
    }

    @Test
    public void secondFactorCodeCompletesTheLogin() throws Exception {
        List<String> asked = new ArrayList<>();
        // Only the second-factor callback records anything; the kind asked for is collected in the
        // list.
        sessions.addStateListener(new SessionManager.StateListener() {
            @Override public void onLoggedIn(LoginMode mode) { }
            @Override public void onLoginFailed(BaseError error) { }
            @Override public void onDisconnected() { }
            @Override public void onLoggedOut() { }
            @Override public void onSecondFactorRequired(String kind) { asked.add(kind); }
        });
        // The user "demo2fa" stops at the second factor, so the session is not logged in yet.
        sessions.login(callback("demo2fa", "demo123"));
        assertTrue(waitFor(() -> !asked.isEmpty()));
        assertFalse(sessions.isLoggedIn());

        // The code is sent through the login handler, and login then completes. This account,
        // U7654321, differs from the one for "demo".
        sessions.getLoginHandler().submitAuthCode("123456");
        assertTrue(waitFor(sessions::isLoggedIn));
        assertEquals("U7654321", sessions.getAccounts()[0]);
    }

    @Test
    public void readOnlySwitchLogsInAgainWithTheOtherAccess() throws Exception {
        logInDemo();
        assertFalse(sessions.isReadOnly());

        sessions.switchReadOnly(true);
        assertTrue(waitFor(() -> sessions.isLoggedIn() && sessions.isReadOnly()));
        // The server also sees a single client, now flagged read-only. The switch replaced the
        // connection rather than adding a second one.
        assertTrue(waitFor(() -> server.clients.size() == 1 && serverSide().readOnly));

        sessions.switchReadOnly(false);
        assertTrue(waitFor(() -> sessions.isLoggedIn() && !sessions.isReadOnly()));
    }

    @Test
    public void logOutEndsTheSessionAndItsConnection() throws Exception {
        logInDemo();
        assertTrue(AppConfig.instance().isConnected());

        sessions.logout();
        // The client side is checked at once, but the server's set of clients only empties later,
        // hence waitFor.
        assertFalse(sessions.isLoggedIn());
        assertFalse(AppConfig.instance().isConnected());
        assertNull(SessionManager.currentSessionToken("demo"));
        assertTrue(waitFor(() -> server.clients.isEmpty()));
    }

    @Test
    public void droppedConnectionIsRestoredWithTheSessionToken() throws Exception {
        logInDemo();
        ClientSession first = serverSide();

        // After the drop, a new ClientSession appears (not the first) for the same user, and the
        // app reports itself connected again.
        server.dropClients();
        assertTrue(waitFor(() -> sessions.isLoggedIn() && server.clients.size() == 1 && serverSide() != first));
        assertEquals("demo", serverSide().username);
        assertTrue(AppConfig.instance().isConnected());
    }
}
