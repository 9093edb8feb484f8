package app.android;

import accountinfo.AccountData;

import zenralio.shared.app.AppHostContext;
import zenralio.shared.app.WindowState;
import zenralio.shared.intro.AppState;

import com.connection.auth2.LoadedTokenDataList;
import com.connection.connect.Connection;
import com.connection.connect.ConnectionListener;
import com.connection.connect.ConnectionType;

import login.LoginMode;

import trading.session.TradingUserSession;

/**
 * Global session interface.
 * 
 * This interface exposes app-level session actions and state queries.
 */
public interface AppSession {

    /**
     * Starts the session.
     */
    void start();

    /**
     * Authenticates with the given token.
     * 
     * @param token authentication token
     */
    void authenticate(String token);

    void signOut();

    /**
     * Refreshes all data.
     */
    void refresh();

    /**
     * Refreshes quotes only.
     */
    void refreshQuotes();

    /**
     * Refreshes positions only.
     */
    void refreshPositions();

    /**
     * Refreshes account info only.
     */
    void refreshAccount();

    /**
     * Synchronizes with server.
     */
    void sync();

    /**
     * Each state query is its own method, and the interface ties none of them together. Pairs such
     * as isOnline and isOffline, or isConnected and isDisconnected, are not declared as
     * complements, so check the one you mean.
     */
    boolean isAuthenticated();

    boolean isVerified();

    boolean isOnline();

    boolean isOffline();

    boolean isLocked();

    boolean isReconnecting();

    boolean isLoggedOut();

    boolean isConnected();

    boolean isSynced();

    boolean isDisconnected();

    boolean isRegistered();

    boolean isBusy();

    boolean isStarted();

    /**
     * Gets the session token.
     */
    String getSessionToken();

    /**
     * Gets the current user ID.
     */
    String getUserId();

    /**
     * Gets the state.
     */
    AppState getAppState();

    /**
     * Creates a new connection.
     *
     * @param connectionType Type of connection to create
     * @return The created connection
     */
    Connection createConnection(ConnectionType connectionType);

    /**
     * Gets the active connection.
     *
     * @return Active connection
     */
    Connection getActiveConnection();

    /**
     * Gets the account data for the current session.
     *
     * @return The account data
     */
    AccountData getAccountData();

    /**
     * Handles authentication result.
     *
     * @param loginMode The login mode
     * @param connectionType The connection type
     */
    void onAuthResult(LoginMode loginMode, ConnectionType connectionType);

    /**
     * Set separately from onAuthResult, which also receives a LoginMode.
     */
    void setLoginMode(LoginMode loginMode);

    /**
     * Invoke an action on the session thread.
     *
     * @param job Action to execute
     */
    void runOnSession(Runnable job);

    /**
     * Saves login credentials.
     *
     * @param loginName Login name
     */
    void saveCredentials(String loginName, String loginMode, long connectionType);

    /**
     * Checks whether a feature is enabled.
     *
     * @param featureName Feature key
     * @return True if enabled
     */
    boolean isEnabled(String featureName);

    /**
     * Checks the given tokens.
     *
     * @param tokens Loaded tokens
     * @return True if valid
     */
    boolean hasValidTokens(LoadedTokenDataList tokens);

    /**
     * Registers a ConnectionListener; the interface declares no matching remove method.
     */
    void addListener(ConnectionListener callback);

    /**
     * Counterpart of getUserId.
     */
    void setUserId(String userId);

    /**
     * Gets the host context.
     *
     * @return Host context
     */
    AppHostContext getSettings();

    WindowState getWindowState();

    /**
     * Gets the token store.
     *
     * @return Token store
     */
    TradingUserSession getTokenStore();

    /** Flags the user has seen once (e.g. a new option's badge), kept across launches. */
    interface SeenMarks {
        void markSeen(String key);

        boolean isUnseen(String key);

        /** Forgets every mark. */
        void clear();
    }

    /** Forgets what the session marked as seen (the store's shown messages and dialogs are cleared with it). */
    default void reset() {
        SeenMarks marks = getOrdersSubscriptions();
        if (marks != null) {
            marks.clear();
        }
    }

    /** True while the session is read-only, so a screen that changes settings must switch mode first. */
    boolean requiresModeSwitch();

    /** The seen marks of the order screens. */
    SeenMarks getOrdersSubscriptions();

    /** True when totals show their alternative value instead of the plain one. */
    boolean useAlternativeValue();

    /** True when the user chose the compact layout. */
    boolean isCompactScreen();

    /** True when the device clock differs from the server's by more than orders allow. */
    boolean isClockOutOfSync();

    /** The subscription of the screen in front, or null. */
    zenralio.shared.activity.base.BaseSubscription getCurrent();

    /** The trading session of the logged-in user, or null. */
    TradingUserSession getActiveSession();

    /** The host context of the session (login, dialogs, bulletins). */
    AppHostContext appHostContext();

    /** This session (callers' short form). */
    default AppSession session() {
        return this;
    }

    /** The host context (callers' short form of getSettings()). */
    default AppHostContext settings() {
        return getSettings();
    }

    // ---- the backend session (zenralio.shared.app.AppContext's backend, app.bridge.SessionManager) ----

    /** The backend session: logins, the live/paper choice. */
    default zenralio.shared.app.AppContext.Backend getSession() {
        return zenralio.shared.app.AppContext.getInstance().getPlatform();
    }

    /** Drops the connection to the trading server. */
    default void dropConnection() {
        zenralio.shared.app.AppContext.Backend b = getSession();
        if (b != null) {
            b.dropConnection();
        }
    }

    default String getUsername() {
        return zenralio.shared.app.AppContext.getInstance().getUserName();
    }

    /** Tries the last login again, then runs the action. */
    default void retry(Runnable action) {
        zenralio.shared.app.AppContext.Backend b = getSession();
        if (b != null) {
            b.retry(action);
        } else if (action != null) {
            action.run();
        }
    }

    default zenralio.shared.app.AppContext.Progress getProgress() {
        zenralio.shared.app.AppContext.Backend b = getSession();
        return b != null ? b.getProgress() : () -> null;
    }
}
