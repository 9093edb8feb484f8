package app.bridge;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.connection.auth2.AuthConnection;
import com.connection.auth2.AuthorizationData;
import com.connection.auth2.LoadedTokenDataList;
import com.connection.auth2.PcKeyCodec;
import com.connection.auth2.SessionCoding;
import com.connection.auth2.SessionToken;
import com.connection.auth2.TokenByteData;
import com.connection.connect.ConnectMessage;
import com.connection.connect.ConnectionParams;
import com.connection.connect.ConnectionType;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import common.BaseError;

import login.LoginMode;
import login.LoginResponseInfo;
import login.LoginSession2;

import messages.ApiError;
import messages.MessageType;

import session.LoginRequestCallback;
import session.LoginToken;

import trading.session.TradingUserSession;

import utils.Logger;

import zenralio.shared.persistent.PersistentSettings;

/**
 * The app's backend session: logs in (by password, stored token or auth code), keeps the
 * logged-in session and its connection, carries the app's requests and hands their replies to the
 * registered listeners, reconnects after a drop, switches between read-only and read-write, and
 * logs out. It also answers the app's questions about the login (market data, daily P&L, ...).
 * The server address comes from the system properties tws.server.host / tws.server.port
 * (default 127.0.0.1:4000); tws.server.ssl=true asks for TLS.
 */
public class SessionManager implements LoginSession2.Listener, zenralio.shared.app.AppContext.Backend {

    /** Message type of the single-sign-on parameters request and reply. */
    public static final String SSO_MESSAGE = "S";

    /** Told about every reply that is not a login reply. */
    public interface MessageListener {
        void onMessage(ApiError reply);
    }

    /** Told when the session logs in, fails to, drops or logs out. */
    public interface StateListener {
        void onLoggedIn(LoginMode mode);

        void onLoginFailed(BaseError error);

        void onDisconnected();

        void onLoggedOut();

        /** The server asks for the second-factor code (from the given kind of device). */
        default void onSecondFactorRequired(String deviceKind) {
        }
    }

    /** The live/paper choice of the login screen, kept in the settings. */
    public static class Preferences implements zenralio.shared.app.AppContext.Preferences {
        /** Saves whether the paper (simulated) trading mode is chosen. */
        @Override
        public void save(boolean paper) {
            if (PersistentSettings.instance != null) {
                PersistentSettings.instance.setLiveMode(!paper);
            }
        }

        /** True when the paper trading mode is chosen. */
        @Override
        public boolean isEnabled() {
            return PersistentSettings.instance != null && !PersistentSettings.instance.isLiveMode();
        }
    }

    /** Second-factor steps the challenge screens start. */
    public class LoginHandler {
        /** Continue without the second factor, in a read-only session. */
        public void onB2fRoClick() {
            LoginRequestCallback cb = pendingCallback;
            if (pendingMode != null && pendingPassword != null) {
                LoginMode ro = pendingMode.withPaper(pendingMode.isPaper());
                ro.setReadOnly(true);
                begin(ro, pendingPassword, cb);
            }
        }

        /** The challenge of the second-factor step asked for, or null when the step has none. */
        public String getChallenge() {
            LoginSession2 s = session;
            return s != null ? s.secondFactorChallenge : null;
        }

        public String getVerifier() {
            LoginSession2 s = session;
            return s != null ? s.secondFactorVerifier : null;
        }

        /** Sends the code the user entered on the challenge screen. */
        public void submitAuthCode(String authCode) {
            LoginSession2 s = session;
            if (s != null) {
                s.submitSecondFactor(authCode);
            }
        }
    }

    /** The kind of the links answer that carries the misc links (log upload, password reset, ...). */
    public static final String MISC_LINKS = "MISC";

    public static volatile SessionManager INSTANCE;
    public static volatile Context appContext;

    public final List<MessageListener> messageListeners = new CopyOnWriteArrayList<>();
    public final List<StateListener> stateListeners = new CopyOnWriteArrayList<>();
    public final Preferences preferences = new Preferences();
    public final LoginHandler loginHandler = new LoginHandler();

    public volatile LoginSession2 session;
    public volatile LoginMode mode;
    public volatile TradingUserSession tradingSession;
    public volatile LoginRequestCallback pendingCallback;
    public volatile LoginMode pendingMode;
    public volatile String pendingPassword;
    /** The session of the last login tried (kept after it failed or ended, for a relogin). */
    public volatile LoginSession2 lastTried;
    /** Reconnect with the session's token after a drop. */
    public volatile boolean autoReconnect = true;
    public volatile int reconnects;

    public static synchronized void start() {
        if (INSTANCE == null) {
            INSTANCE = new SessionManager();
            zenralio.shared.app.AppInstance.create();
            zenralio.shared.app.ConnectionWrapper.registerFactory();
            ssoserver.RestWebAppSsoParamsMgr.setSource(INSTANCE::requestSsoParams);
            zenralio.shared.app.AppContext.getInstance().setBackend(INSTANCE);
            storedTokens = new StoredTokens() {
                @Override
                public void save() {
                    zenralio.shared.app.AppContext.getInstance().getStoredTokenAccess().saveTokenIfEnabled(false);
                }

                @Override
                public void clear() {
                    zenralio.shared.app.AppContext.getInstance().getStoredTokenAccess().clearTokens();
                }
            };
        }
    }

    public static SessionManager instance() {
        if (INSTANCE == null) {
            start();
        }
        return INSTANCE;
    }

    public static SessionManager getInstance() {
        return instance();
    }

    public static void setContext(Context context) {
        appContext = context != null ? context.getApplicationContext() : null;
    }

    /** The server to connect to, from the settings (system properties). */
    public static ConnectionParams serverParams(ConnectionType type) {
        return com.connection.connect.BaseConnectLogic.serverParams(type);
    }

    // ---------------------------------------------------------------- logging in

    /** Logs in with the user name and password of the request; the outcome goes to the request. */
    public void login(LoginRequestCallback callback) {
        LoginMode m = new LoginMode(callback.getUsername(), "", null, callback.isChooserEnabled());
        m.setReadOnly(callback.isReadOnly());
        begin(m, callback.getPassword(), callback);
    }

    /** Logs in with a mode that carries its token (stored token, demo); no request waits for it. */
    @Override
    public void startSession(LoginMode loginMode) {
        begin(loginMode, loginMode.getPassword(), null);
    }

    /** Logs in with a one-time auth code handed to the app at start. */
    @Override
    public void startRestAuth(LoginToken code) {
        SessionToken token = new SessionToken(null,
                new TokenByteData(new common.HexCodec(code.code(), 16).toByteArray(), TokenByteData.ENCRYPTION.PC_READY),
                com.connection.auth2.XYZSessionTokenType.ZENITH_KEY, 0L);
        LoginMode m = new LoginMode(null, "", new LoadedTokenDataList(token), preferences.isEnabled());
        m.region = code.region();
        startSession(m);
    }

    /**
     * A login result reached the app (from the login screen or an auto login): a mode that is not
     * the logged-in one starts its session.
     */
    public void onLoginResult(LoginMode loginMode) {
        if (loginMode == null || loginMode == mode || loginMode == pendingMode) {
            return;
        }
        startSession(loginMode);
    }

    public void begin(LoginMode loginMode, String password, LoginRequestCallback callback) {
        LoginSession2 old = session;
        if (old != null) {
            old.close();
        }
        pendingMode = loginMode;
        pendingPassword = password;
        pendingCallback = callback;
        // the read-only choice (Enter read-only of the second factor) is this login's, not the next ones'
        control.AppConfig.instance().setReadOnlyLogin(loginMode.isReadOnly());
        LoginSession2 s = new LoginSession2(serverParams(ConnectionType.LOGIN), loginMode, password, this);
        session = s;
        lastTried = s;
        s.connect();
    }

    @Override
    public void onLoggedIn(LoginSession2 s, LoginResponseInfo info) {
        if (s != session) {
            return;
        }
        LoginMode m = pendingMode;
        // a login while a session was on (after a drop, or another access mode) makes the screens' subscriptions anew
        final boolean relogin = mode != null;
        String user = info.getUserName();
        if (m.getUsername() == null || m.getUsername().isEmpty()) {
            m = new LoginMode(user, "", m.getTokens(), m.isPaper(), m.isDemo());
        }
        // the watchlist screen kept from the user before (a log out and another user's login) holds that user's pages: this user's screen makes its own
        if ((!relogin || !String.valueOf(m.getUsername()).equalsIgnoreCase(mode.getUsername())) && SubscriptionManager.getQuotesManager() != null) {
            SubscriptionManager.storeSubscriptionKey(SubscriptionManager.getQuotesManager());
        }
        m.aliasUserName = info.getDisplayName();
        m.paperUser = info.isPaper();
        if (info.isPaper()) {
            m.paperUserName = user;
        } else {
            m.prodUserName = user;
        }
        m.setReadOnly(info.isReadOnly());
        mode = m;
        tradingSession = new TradingUserSession(m, false, ConnectionType.LOGIN, true, info.isPaper());
        tradingSession.connect();
        reconnects = 0;
        if (PersistentSettings.instance != null) {
            PersistentSettings.instance.setLastUsername(user);
            PersistentSettings.instance.setLoggedIn(true);
        }
        // the A/B features kept in memory are the user's before: this user's come with the answer to load() below
        utils.FeaturesHelper.setCache(null);
        if (appContext != null) {
            zenralio.shared.persistent.UserPersistentStorage.init(user, appContext);
        }
        // the watchlist pages are the user's own, which the user's storage read at its init
        quotes.QuoteManager.instance().load();
        LoginRequestCallback cb = pendingCallback;
        pendingCallback = null;
        pendingMode = null;
        control.AppConfig.instance().setConnection(s.asConnection());
        control.AppConfig.instance().setLoggedIn(true, info.getSessionId());
        melneno.WebAppDescriptorsRequest.send();
        control.AppConfig.instance().setAccounts(java.util.Arrays.stream(info.getAccounts() == null || info.getAccounts().isEmpty() ? new String[0] : info.getAccounts().split(",")).map(account.Account::new).collect(java.util.stream.Collectors.toList()));
        control.AppConfig.instance().verificationStatus().setVerified("1".equals(info.getVerifiedFlag()));
        control.AppConfig.instance().eligibilityStatus().setEligible(!"0".equals(info.getEligibleFlag()));
        control.AppConfig.instance().allowedFeatures().setAll(s.features);
        control.FeatureFlags.setAll(s.features);
        utils.FeaturesHelper.instance().load();
        ready = s;
        saveStoredToken();
        Logger.info("SessionManager: logged in " + m);
        // the login flow ends here: its telemetry goes out (postFinish also marks the login finished)
        if (s.connection.isTelemetryEnabled()) {
            control.LoginTelemetryManager.getInstance2().postFinish();
        }
        // the login's misc links (the password-reset page among them) are kept for the login form
        control.ControlManager.instance().requestLinks(MISC_LINKS, new pb.LinkCallback() {
            @Override
            public void onLinksReceived(java.util.Map links) {
                java.util.Map<String, String> urls = new java.util.LinkedHashMap<>();
                for (Object id : links.keySet()) {
                    urls.put(String.valueOf(id), control.ControlManager.findLink(id, links).url());
                }
                zenralio.shared.persistent.PersistentStore.getInstance().saveMiscUrls(urls);
            }
        });
        for (StateListener l : stateListeners) {
            l.onLoggedIn(m);
        }
        if (cb != null) {
            cb.onSuccess(m);
        }
        if (!m.isReadOnly() && appContext != null) {
            // a read-only session switched to read-write for a screen or action: it goes on once the server took the login
            zenralio.shared.app.AppContext.instance().resumePendingSwitch(appContext);
        }
        if (relogin) {
            zenralio.shared.app.BaseTwsPlatform.post(SubscriptionManager::resubscribeAll);
        }
    }

    @Override
    public void onLoginFailed(LoginSession2 s, BaseError error) {
        if (s != session) {
            return;
        }
        session = null;
        LoginRequestCallback cb = pendingCallback;
        pendingCallback = null;
        pendingMode = null;
        Logger.info("SessionManager: login failed " + error);
        for (StateListener l : stateListeners) {
            l.onLoginFailed(error);
        }
        if (cb != null) {
            cb.onError(error);
        } else if (appContext != null) {
            // a login without the form (the stored token) that the server refused, e.g. expired:
            // the token is dropped and the login form, in place of the screens, says why
            StoredTokens t = storedTokens;
            if (t != null) {
                t.clear();
            }
            Class login = app.android.ServiceLocator.getActivityRouter().getLoginActivity();
            appContext.startActivity(new Intent(appContext, login)
                    .putExtra(zenralio.activity.login.LoginActivity.EXTRA_ERROR, error != null ? error.getMessage() : null)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }
    }

    @Override
    public void onSecondFactorRequired(LoginSession2 s, String deviceKind) {
        if (s != session) {
            return;
        }
        for (StateListener l : stateListeners) {
            l.onSecondFactorRequired(deviceKind);
        }
    }

    @Override
    public void onDisconnected(LoginSession2 s) {
        if (s != session) {
            return;
        }
        Logger.info("SessionManager: connection lost");
        TradingUserSession ts = tradingSession;
        if (ts != null) {
            ts.disconnect();
        }
        control.AppConfig.instance().setConnection(null);
        for (StateListener l : stateListeners) {
            l.onDisconnected();
        }
        LoginMode m = mode;
        if (autoReconnect && m != null && reconnects < 3) {
            reconnects++;
            reconnect(m, m.isReadOnly());
        }
    }

    @Override
    public void onMessage(LoginSession2 s, ApiError message) {
        if (SSO_MESSAGE.equals(message.fields().getType())) {
            onSsoReply(message);
            return;
        }
        control.AppConfig.instance().onMessage(message);
        for (MessageListener l : messageListeners) {
            l.onMessage(message);
        }
    }

    /** Keeps the session's token (encrypted) for an auto login at the next start. */
    public void saveStoredToken() {
        StoredTokens t = storedTokens;
        if (t != null) {
            try {
                t.save();
            } catch (RuntimeException e) {
                Logger.warn("SessionManager: stored token not saved: " + e);
            }
        }
    }

    /** Keeps the session token for the next start (the stored-token access of the app). */
    public interface StoredTokens {
        void save();

        void clear();
    }

    public static volatile StoredTokens storedTokens;

    /** Logs in again as the same user with the session's token (no password needed). */
    public void reconnect(LoginMode m, boolean readOnly) {
        SessionToken token = currentSessionToken(m.getUsername());
        LoginMode again = new LoginMode(m.getUsername(), "", token != null ? new LoadedTokenDataList(token) : m.getTokens(), m.isPaper(), m.isDemo());
        again.setReadOnly(readOnly);
        begin(again, "", null);
    }

    /**
     * The token of the current session, derived from the keys the server issued at login (the same
     * derivation the stored token uses), or null when there was no login.
     */
    public static SessionToken currentSessionToken(String user) {
        AuthorizationData data = AuthConnection.getAuthorizationData();
        if (data == null || AuthConnection.getPcKey() == null) {
            return null;
        }
        byte[] bytes = SessionCoding.deriveKey(PcKeyCodec.toBytes(data.getSecretKey().getValue()),
                PcKeyCodec.toBytes(AuthConnection.getPcKey().getValue()));
        return new SessionToken(user, new TokenByteData(bytes, TokenByteData.ENCRYPTION.PC_READY), data.getTokenType(),
                AuthConnection.getTokenExpiry());
    }

    // ---------------------------------------------------------------- single sign-on

    /** Asks the server for the single-sign-on parameters of a web-app kind ("S" request). */
    public void requestSsoParams(ssoserver.RestWebAppSsoParamsMgr.SSOTypeForWebApps type) {
        MessageType request = new MessageType(SSO_MESSAGE);
        request.put(Integer.parseInt(login.LoginTags.SSO_TYPE), type.name());
        if (!send(request)) {
            ssoserver.RestWebAppSsoParamsMgr.onError(type, "not logged in",
                    ssoserver.RestWebAppSsoParamsMgr.ISsoParametersListener.ErrorCode.NOT_LOGGED_IN);
        }
    }

    /** An "S" reply: the parameters (or the error) go to the web apps waiting for them. */
    public void onSsoReply(ApiError reply) {
        messages.AnnotationResult f = reply.fields();
        ssoserver.RestWebAppSsoParamsMgr.SSOTypeForWebApps type;
        try {
            type = ssoserver.RestWebAppSsoParamsMgr.SSOTypeForWebApps.valueOf(f.getString(Integer.parseInt(login.LoginTags.SSO_TYPE)));
        } catch (RuntimeException e) {
            Logger.warn("SessionManager: SSO reply without a known type: " + reply);
            return;
        }
        String error = f.getString(Integer.parseInt(login.LoginTags.SSO_ERROR));
        if (error != null) {
            ssoserver.RestWebAppSsoParamsMgr.onError(type, error,
                    ssoserver.RestWebAppSsoParamsMgr.ISsoParametersListener.ErrorCode.MISCONFIGURATION);
            return;
        }
        ssoserver.RestWebAppSsoParamsMgr.onParams(new ssoserver.RestWebAppSsoParamsMgr.SsoParamsHolder(type,
                f.getString(Integer.parseInt(login.LoginTags.SSO_URL)), f.getString(Integer.parseInt(login.LoginTags.SSO_TOKEN)),
                f.getString(Integer.parseInt(login.LoginTags.SSO_USER))));
    }

    // ---------------------------------------------------------------- read-only / read-write

    public boolean isReadOnly() {
        LoginMode m = mode;
        return m != null && m.isReadOnly();
    }

    /** Logs in again with the session's token in the other access mode. */
    public void switchReadOnly(boolean readOnly) {
        LoginMode m = mode;
        if (m != null && m.isReadOnly() != readOnly) {
            reconnect(m, readOnly);
        }
    }

    // ---------------------------------------------------------------- logging out

    /** Ends the session: closes the connection and forgets the session's keys. */
    public void logout() {
        LoginSession2 s = session;
        session = null;
        mode = null;
        tradingSession = null;
        pendingCallback = null;
        pendingMode = null;
        if (s != null) {
            s.close();
        }
        control.AppConfig.instance().setConnection(null);
        control.AppConfig.instance().reset();
        control.FeatureFlags.reset();
        ssoserver.RestWebAppSsoParamsMgr.clear();
        StoredTokens t = storedTokens;
        if (t != null) {
            try {
                t.clear();
            } catch (RuntimeException e) {
                Logger.warn("SessionManager: stored token not cleared: " + e);
            }
        }
        AuthConnection.clear();
        if (PersistentSettings.instance != null) {
            PersistentSettings.instance.setLoggedIn(false);
        }
        for (StateListener l : stateListeners) {
            l.onLoggedOut();
        }
    }

    // ---------------------------------------------------------------- requests

    /** Sends a request of the logged-in session; false when there is none. */
    public boolean send(MessageType message) {
        return send(LoginSession2.message(message));
    }

    public boolean send(ConnectMessage message) {
        LoginSession2 s = session;
        if (s == null || !s.isLoggedIn()) {
            return false;
        }
        s.send(message);
        return true;
    }

    public void addMessageListener(MessageListener l) {
        messageListeners.add(l);
    }

    public void removeMessageListener(MessageListener l) {
        messageListeners.remove(l);
    }

    public void addStateListener(StateListener l) {
        stateListeners.add(l);
    }

    public void removeStateListener(StateListener l) {
        stateListeners.remove(l);
    }

    /** The progress of a running login, as the login-progress dialog shows it. */
    public class Progress implements zenralio.shared.app.AppContext.Progress {
        /** What the progress dialog runs when the user gives up waiting: the login is cancelled. */
        @Override
        public Runnable getDefaultCallback() {
            return SessionManager.this::cancelLogin;
        }
    }

    public final Progress progress = new Progress();

    @Override
    public Progress getProgress() {
        return progress;
    }

    /** Gives up a login that has not finished yet. */
    public void cancelLogin() {
        if (isLoginPending()) {
            LoginSession2 s = session;
            session = null;
            pendingCallback = null;
            pendingMode = null;
            if (s != null) {
                s.close();
            }
        }
    }

    /** Tries the last login again (after a failed connection), then runs the action. */
    @Override
    public void retry(Runnable action) {
        LoginMode m = mode != null ? mode : pendingMode;
        if (m != null) {
            reconnect(m, m.isReadOnly());
        }
        if (action != null) {
            action.run();
        }
    }

    /** Drops the connection to the trading server without logging in again. */
    @Override
    public void dropConnection() {
        LoginSession2 s = session;
        session = null;
        if (s != null) {
            s.close();
        }
        TradingUserSession ts = tradingSession;
        if (ts != null) {
            ts.disconnect();
        }
        control.AppConfig.instance().setConnection(null);
        for (StateListener l : stateListeners) {
            l.onDisconnected();
        }
    }

    // ---------------------------------------------------------------- AppContext.Backend

    @Override
    public void submitLogin(LoginRequestCallback callback) {
        login(callback);
    }

    @Override
    public SessionToken sessionToken(String user) {
        return currentSessionToken(user);
    }

    @Override
    public Context appContext() {
        return appContext;
    }

    // ---------------------------------------------------------------- state

    public LoginSession2 getSession() {
        return session;
    }

    public LoginMode getLoginMode() {
        return mode;
    }

    public TradingUserSession getTradingSession() {
        return tradingSession;
    }

    @Override
    public Preferences getPreferences() {
        return preferences;
    }

    public LoginHandler getLoginHandler() {
        return loginHandler;
    }

    /** The session whose login the app has taken in (connection, accounts, verification set). */
    private volatile LoginSession2 ready;

    public boolean isLoggedIn() {
        LoginSession2 s = session;
        return s != null && s == ready && s.isLoggedIn();
    }

    public boolean isConnected() {
        return isLoggedIn();
    }

    public boolean isLoginPending() {
        LoginSession2 s = session;
        return s != null && !s.isLoggedIn() && pendingMode != null;
    }

    /** A login that was not cancelled: logged in or still logging in. */
    public boolean isLoginActive() {
        return isLoggedIn() || isLoginPending();
    }

    /** A read-only session (it may not trade): the app shows it its portfolio. */
    public boolean isPortfolioMode() {
        return isLoggedIn() && isReadOnly();
    }

    public String getUserName() {
        LoginMode m = mode;
        return m != null ? m.getUserName() : null;
    }

    /** The accounts of the session, as the server listed them. */
    public String[] getAccounts() {
        LoginSession2 s = session;
        LoginResponseInfo info = s != null ? s.getLoginInfo() : null;
        String list = info != null ? info.getAccounts() : null;
        return list == null || list.isEmpty() ? new String[0] : list.split(",");
    }

    public boolean isDailyPnlEnabled() {
        return isLoggedIn();
    }

    public boolean hasPositionAccess() {
        LoginMode m = mode;
        return isLoggedIn() && m != null && !m.isDemo();
    }

    public boolean isCloudStorageReady() {
        return isLoggedIn();
    }

    public boolean isMarketDataCheckEnabled() {
        return false;
    }

    public boolean isDataCheckEnabled() {
        return false;
    }

    public boolean isSubscriptionOptimized() {
        return true;
    }

    public boolean isDeliveryRestricted() {
        return false;
    }

    public boolean skipLogoutConfirmation() {
        return false;
    }

    /** The homepage root page, where the session's login granted it ("homepage" feature). */
    public boolean isHomepageAvailable() {
        return isLoggedIn() && control.AppConfig.instance().allowedFeatures().isEnabled("homepage");
    }

    /** The question about delayed/frozen market data, where the session's login granted it ("snapshotPrompt"). */
    public boolean isSnapshotPromptEnabled() {
        return isLoggedIn() && control.AppConfig.instance().allowedFeatures().isEnabled("snapshotPrompt");
    }

    /** Market data availability changed: the state listeners see it as a new login state. */
    public void updateMarketDataState() {
        LoginMode m = mode;
        if (m != null) {
            for (StateListener l : stateListeners) {
                l.onLoggedIn(m);
            }
        }
    }

    /** Opens the app's store page to upgrade. */
    public void startUpgrade() {
        Context c = appContext;
        openUrl("market://details?id=" + (c != null ? c.getPackageName() : "zenralio.app"), true);
    }

    /** Opens a link outside the app. */
    public void openUrl(String url, boolean external) {
        Context c = appContext;
        if (c == null || url == null) {
            Logger.warn("SessionManager.openUrl: no context for " + url);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            c.startActivity(intent);
        } catch (RuntimeException e) {
            Logger.warn("SessionManager.openUrl: nothing opens " + url);
        }
    }
}
