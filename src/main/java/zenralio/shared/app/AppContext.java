package zenralio.shared.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import auth.session.StoredTokenAccessController;

import com.connection.auth2.LoadedTokenDataList;
import com.connection.auth2.SecureToken;
import com.connection.auth2.SessionToken;
import com.connection.auth2.TokenByteData;
import com.connection.auth2.XYZSessionTokenType;

import login.LoginMode;

import session.LoginRequestCallback;

import trading.session.TradingUserSession;

import utils.Logger;

import zenralio.shared.auth.token.KeyStoreAccessor;

/**
 * The app's login-level context: submits logins to the backend session, tells whether the app is
 * connected and logged in and as whom, holds the action the app resumes after a read-only /
 * read-write switch, and opens links outside the app. The backend session
 * (app.bridge.SessionManager) joins itself with setBackend when it starts.
 */
public class AppContext {

    /** The backend session the context answers from. */
    public interface Backend {
        void submitLogin(LoginRequestCallback callback);

        boolean isLoggedIn();

        boolean isLoginPending();

        boolean isReadOnly();

        String getUserName();

        String[] getAccounts();

        TradingUserSession getTradingSession();

        LoginMode getLoginMode();

        /** The token of the current session, for a login that restores it; null without one. */
        SessionToken sessionToken(String user);

        Preferences getPreferences();

        Context appContext();

        /** Logs in with a mode that carries its token (stored token, demo). */
        void startSession(LoginMode mode);

        /** Logs in with a one-time auth code handed to the app at start. */
        void startRestAuth(session.LoginToken code);

        /** Drops the connection to the trading server without logging in again. */
        void dropConnection();

        /** Tries the last login again, then runs the action. */
        void retry(Runnable action);

        Progress getProgress();
    }

    /** The progress of a running login, as the login-progress dialog shows it. */
    public interface Progress {
        /** What the dialog runs when the user gives up waiting. */
        Runnable getDefaultCallback();
    }

    /** The live/paper choice of the login screen. */
    public interface Preferences {
        /** True when the paper trading mode is chosen. */
        boolean isEnabled();

        void save(boolean paper);
    }

    public static final AppContext INSTANCE = new AppContext();

    /** A screen the app opens once the access switch it waits for is done. */
    public volatile Intent pendingIntent;
    public volatile Object pendingAction;
    public volatile boolean storedTokenAllowed = true;
    public volatile boolean ssoEnabled;
    public volatile Backend backend;
    public volatile StoredTokenAccessController storedTokenAccess;
    /** An app update is being installed. */
    public static volatile boolean updating;

    public final KeyStoreAccessor keyStoreAccessor = new KeyStoreAccessor();
    public final TokenCipher tokenCipher = new TokenCipher();

    /** Encrypts values (account ids) that are only kept in memory. */
    public final class TokenCipher {
        public SecureToken encrypt(byte[] plain, XYZSessionTokenType type) {
            return keyStoreAccessor.encryptToken(plain, type);
        }

        public SecureToken decrypt(SecureToken token) {
            return keyStoreAccessor.decryptToken(token);
        }
    }

    public final KeyFileCrypto crypto = new KeyFileCrypto();

    /** Reads the key file of the old storage format: its bytes are already encrypted for storage. */
    public static final class KeyFileCrypto {
        /** The permanent token of the user held in the key file's encrypted bytes. */
        public SessionToken decode(byte[] encryptedKey, String user, String extra) {
            return new SessionToken(user, new TokenByteData(encryptedKey, TokenByteData.ENCRYPTION.STORAGE),
                    XYZSessionTokenType.SOFT, 0L, extra);
        }
    }

    public KeyFileCrypto getCrypto() {
        return crypto;
    }

    public static AppContext getInstance() {
        return INSTANCE;
    }

    public static AppContext instance() {
        return INSTANCE;
    }

    /** Opens the page of the user's pending portal tasks (a navigation menu item). */
    public void openPortalNotification(android.app.Activity activity, app.remote.PendingNotification notification) {
        if (activity != null && notification != null && notification.getUrl() != null) {
            accountdialog.ActivityLauncher.openUrl(activity, notification.getUrl());
        }
    }

    public static boolean isUpdating() {
        return updating;
    }

    /** The server's feature switches: which features this user may use. */
    public utils.FeaturesHelper featureRegistry() {
        return utils.FeaturesHelper.instance();
    }

    /** One-time intro settings (e.g. TRADE_PUSH_SETTING); they are read from the same feature switches. */
    public utils.FeaturesHelper introSettings() {
        return featureRegistry();
    }

    /** The home page has the crypto watchlist section (the server's CRYPTO_WATCHLIST switch). */
    public boolean isCryptoWatchlistSupported() {
        return featureRegistry().isEnabled("CRYPTO_WATCHLIST");
    }

    private volatile fyiclient.FyiApiClient fyiClient;

    /** The notification (FYI) client of the logged-in user; null while no one is logged in. */
    public fyiclient.FyiApiClient fyiClient() {
        if (!isLoggedIn()) {
            return null;
        }
        String user = getUserName();
        fyiclient.FyiApiClient c = fyiClient;
        if (c == null || !java.util.Objects.equals(c.getUser(), user)) {
            synchronized (this) {
                c = fyiClient;
                if (c == null || !java.util.Objects.equals(c.getUser(), user)) {
                    c = new fyiclient.FyiApiClient(user);
                    fyiClient = c;
                }
            }
        }
        return c;
    }

    public fyiclient.FyiApiClient getFyiClient() {
        return fyiClient();
    }

    public fyiclient.FyiApiClient getFyiApiClient() {
        return fyiClient();
    }

    /** Notifications (FYI) can be shown: a user is logged in. */
    public boolean isFyiAllowed() {
        return isLoggedIn();
    }

    public void setBackend(Backend backend) {
        this.backend = backend;
    }

    public KeyStoreAccessor getKeyStoreAccessor() {
        return keyStoreAccessor;
    }

    public TokenCipher getTokenCipher() {
        return tokenCipher;
    }

    /** Starts the login the request describes (user name, password, live/paper). */
    public void submitLogin(LoginRequestCallback callback) {
        Backend b = backend;
        if (b == null) {
            Logger.warn("AppContext.submitLogin: the backend session has not started");
            callback.onFailure();
            return;
        }
        Logger.info("AppContext.submitLogin " + (callback.isChooserEnabled() ? "paper" : "live"));
        b.submitLogin(callback);
    }

    public boolean isConnected() {
        return isLoggedIn();
    }

    public boolean isSessionActive() {
        return isLoggedIn();
    }

    public boolean isLoggedIn() {
        Backend b = backend;
        return b != null && b.isLoggedIn();
    }

    public boolean isReady() {
        return isLoggedIn();
    }

    public boolean isLoginPending() {
        Backend b = backend;
        return b != null && b.isLoginPending();
    }

    public boolean isBusy() {
        return isLoginPending();
    }

    public boolean isRoMode() {
        Backend b = backend;
        return b != null && b.isReadOnly();
    }

    public boolean isSsoEnabled() {
        return ssoEnabled;
    }

    /** Stored session tokens may be kept (and used for auto login). */
    public boolean isStoredTokenAllowed() {
        return storedTokenAllowed;
    }

    public String getUserName() {
        Backend b = backend;
        return b != null ? b.getUserName() : null;
    }

    /** The account the session logged in with (the user name, before accounts are known). */
    public String getAccountId() {
        Backend b = backend;
        String[] accounts = b != null ? b.getAccounts() : new String[0];
        return accounts.length > 0 ? accounts[0] : getUserName();
    }

    public TradingUserSession getSession() {
        return getTradingSession();
    }

    public TradingUserSession getTradingSession() {
        Backend b = backend;
        return b != null ? b.getTradingSession() : null;
    }

    /** The session's state as the connect telemetry reports it. */
    public TradingUserSession getCurrentState() {
        return getTradingSession();
    }

    public LoginMode getLoginMode() {
        Backend b = backend;
        return b != null ? b.getLoginMode() : null;
    }

    /** The token a login restores the session with: the stored one first, else the session's. */
    public SessionToken getLoadedTokens() {
        SessionToken stored = zenralio.shared.persistent.PersistentSettings.instance != null
                ? getStoredTokenAccess().loadTokens(LoadedTokenDataList.ReadTokensMode.UseCacheTokens) : null;
        if (stored != null) {
            return stored;
        }
        Backend b = backend;
        return b != null ? b.sessionToken(getUserName()) : null;
    }

    /**
     * Ends the session: the connection is dropped, the stored token cleared when asked, and the
     * login screen opened when asked.
     */
    public void logout(boolean toLoginActivity, boolean clearToken, control.LogoffReason reason) {
        Logger.log("AppContext.logout: " + reason, true);
        Backend b = backend;
        if (b != null) {
            b.dropConnection();
        }
        if (clearToken) {
            clearToken(com.connection.auth2.TokenType.DEFAULT);
        }
        if (toLoginActivity && b != null && b.appContext() != null) {
            Class login = app.android.ServiceLocator.getActivityRouter().getLoginActivity();
            if (login != null) {
                b.appContext().startActivity(new Intent(b.appContext(), login)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
        }
    }

    /** Clears the stored session tokens (the token of every kind the stored-token access keeps). */
    public void clearToken(com.connection.auth2.TokenType type) {
        getStoredTokenAccess().clearTokens();
    }

    /** Keeps the session token (encrypted) between starts, for an auto login. */
    public StoredTokenAccessController getStoredTokenAccess() {
        StoredTokenAccessController c = storedTokenAccess;
        if (c == null) {
            synchronized (this) {
                c = storedTokenAccess;
                if (c == null) {
                    c = new StoredTokenAccessController();
                    storedTokenAccess = c;
                }
            }
        }
        return c;
    }

    /** The backend session (its live/paper preferences). */
    public Backend getPlatform() {
        return backend;
    }

    public void setPendingIntent(Intent intent) {
        pendingIntent = intent;
    }

    public void setPendingAction(Object action) {
        pendingAction = action;
    }

    /**
     * After a login with full (read-write) access, the screen or action that asked for it goes on:
     * a switch intent goes to its originator's read-only/read-write switch (local broadcast), an
     * action runs in the given context.
     */
    public void resumePendingSwitch(Context context) {
        Intent intent = pendingIntent;
        Object action = pendingAction;
        pendingIntent = null;
        pendingAction = null;
        if (intent != null) {
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
        } else if (action instanceof zenralio.shared.util.ContextAction) {
            ((zenralio.shared.util.ContextAction) action).execute(context);
        }
    }

    public void openResetUrl(String url, boolean inApp) {
        openExternalUrl(url, inApp);
    }

    public void openUrl(String url) {
        openExternalUrl(url, false);
    }

    public void openUrl(String url, boolean inApp) {
        openExternalUrl(url, inApp);
    }

    /** Opens the url with a title for the page (the title is not shown by the external browser). */
    public void openUrl(String url, boolean inApp, String title, Object options) {
        openExternalUrl(url, inApp);
    }

    /** Opens a link (in the app or outside it) with the link's options. */
    public void openLink(String url, boolean inApp, Object options) {
        openUrl(url, inApp, null, options);
    }

    public void openExternalUrl(String url) {
        openExternalUrl(url, false);
    }

    public void openExternalUrl(String url, boolean inApp) {
        Backend b = backend;
        Context c = b != null ? b.appContext() : null;
        if (c == null || url == null) {
            Logger.warn("AppContext.openExternalUrl: no context for " + url);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            c.startActivity(intent);
        } catch (RuntimeException e) {
            Logger.warn("AppContext.openExternalUrl: nothing opens " + url);
        }
    }
}
