package app.bridge;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;


import app.android.ActivityRouter;
import app.android.AppPlatform;

import login.LoginMode;

import zenralio.shared.app.BaseTwsPlatform;
import zenralio.shared.web.WebAppParams;

/**
 * The app's implementation of the service locator's interfaces: it routes the navigation API to
 * the app's screens. Screens are named by class name and resolved when asked for, so a route to
 * a screen that is not part of the build answers null instead of failing the whole app.
 */
public class PlatformBridge implements ActivityRouter, AppPlatform, app.android.AppSession {
    private static final String TAG = "PlatformBridge";

    // Screens of the app
    public static final String MAIN = "zenralio.activity.main.RootContainerActivity";
    public static final String STARTUP = "zenralio.activity.image.StartupActivity";
    public static final String LOGIN = "zenralio.activity.login.LoginActivity";
    public static final String ABOUT = "zenralio.activity.image.AboutActivity";
    public static final String DEBUG = "zenralio.activity.debug.DebugActivity";
    public static final String NOTIFICATIONS = "zenralio.activity.fyi.BaseNotificationActivity";
    public static final String SCANNERS = "zenralio.activity.scanners.ScannersListActivity";
    public static final String TRADE_DETAILS = "zenralio.activity.trades.TradeDetailsActivity";
    public static final String SEARCH = "zenralio.activity.selectcontract.QueryContractActivity";
    public static final String ORDER_EDIT = "zenralio.activity.orders.OrderEditActivity";
    public static final String ALERT_EDIT = "zenralio.activity.alerts.AlertEditActivity";
    public static final String SETTINGS = "zenralio.activity.config.SettingsActivity";
    public static final String FEEDBACK = "feedback.FeedbackActivity";
    public static final String CONTRACT_DETAILS = "zenralio.activity.contractdetails4.ContractDetailsActivity4";
    // Root pages shown inside the main screen
    public static final String HOMEPAGE_PAGE = "zenralio.activity.homepage.HomepageFragment";
    public static final String QUOTES_PAGE = "zenralio.activity.quotes.QuotesFragment";
    public static final String PORTFOLIO_PAGE = "zenralio.activity.portfolio.PortfolioContainerFragment";
    public static final String NEWS_PAGE = "zenralio.activity.melneno.restapiwebapp.news2.NewsFragment";

    private BaseTwsPlatform.PlatformContext m_platformContext;
    private LoginMode m_loginMode;

    public PlatformBridge() {
    }

    /** The class of a screen, or null when it is not in the build. */
    public static Class classOf(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            Log.w(TAG, "screen not available: " + name);
            return null;
        }
    }

    private static Class pageOrDefault(String name) {
        final Class c = classOf(name);
        return c != null ? c : classOf(QUOTES_PAGE);
    }

    private static Context appContext() {
        final BaseTwsPlatform p = BaseTwsPlatform.getInstance();
        return p != null ? p.application() : null;
    }

    // ================================================================ AppPlatform

    @Override
    public android.app.Application getApplication() {
        final BaseTwsPlatform p = BaseTwsPlatform.getInstance();
        return p != null ? p.application() : null;
    }

    @Override
    public BaseTwsPlatform getPlatformInstance() {
        return BaseTwsPlatform.getInstance();
    }

    @Override
    public com.ibpush.service.PlatformRegistry getPushService() {
        return null;
    }

    @Override
    public void setPushListener(com.ibpush.service.ClickIgnoreWhilePendingListener listener) {
    }

    /** Push notifications need the push service, which this build has not. */
    @Override
    public boolean isPushEnabled() {
        return false;
    }

    @Override
    public void registerReceiver(android.content.BroadcastReceiver receiver, android.content.IntentFilter filter, boolean exported) {
        final android.app.Application app = getApplication();
        if (app != null) {
            app.registerReceiver(receiver, filter, exported ? Context.RECEIVER_EXPORTED : Context.RECEIVER_NOT_EXPORTED);
        }
    }

    // ================================================================ ActivityRouter

    @Override public Class getMainActivity() { return classOf(MAIN); }
    @Override public Class getSplashActivity() { return classOf(STARTUP); }
    @Override public Class getLoginActivity() { return classOf(LOGIN); }
    @Override public Class getAboutActivity() { return classOf(ABOUT); }
    @Override public Class getDebugActivity() { return classOf(DEBUG); }
    @Override public Class getNotificationActivity() { return classOf(NOTIFICATIONS); }
    @Override public Class getScannerActivity() { return classOf(SCANNERS); }
    @Override public Class getDetailActivity() { return classOf(CONTRACT_DETAILS); }
    @Override public Class getHistoryActivity() { return classOf(TRADE_DETAILS); }
    @Override public Class getAlertsActivity() { return classOf(ALERT_EDIT); }
    @Override public Class getSettingsActivity() { return classOf(SETTINGS); }
    @Override public Class getFeedbackActivity() { return classOf(FEEDBACK); }
    // Root pages of the main screen (the navigation menu stores and restores them)
    @Override public Class getCalendarActivity() { return pageOrDefault(HOMEPAGE_PAGE); }
    @Override public Class getFilterActivity() { return classOf(QUOTES_PAGE); }
    @Override public Class getSearchActivity() { return classOf(SEARCH); }
    @Override public Class getOrdersActivity() { return classOf(ORDER_EDIT); }
    @Override public Class getAccountActivity() { return pageOrDefault(PORTFOLIO_PAGE); }
    @Override public Class getEditActivity() { return pageOrDefault(NEWS_PAGE); }
    @Override public Class getNewsActivity() { return pageOrDefault(NEWS_PAGE); }
    @Override public Class getQuoteActivity() { return classOf(QUOTES_PAGE); }
    @Override public Class getHomeActivity() { return pageOrDefault(HOMEPAGE_PAGE); }
    @Override public Class getPositionsActivity() { return pageOrDefault(PORTFOLIO_PAGE); }
    @Override public Class getActivityClass(boolean useAlternate) { return getMainActivity(); }

    // Screens the app has no separate activity for
    @Override public Class getLockActivity() { return null; }
    @Override public Class getMenuActivity() { return null; }
    @Override public Class getSummaryActivity() { return null; }
    @Override public Class getOverviewActivity() { return null; }
    @Override public Class getWatchlistActivity() { return null; }
    @Override public Class getSortActivity() { return null; }
    @Override public Class getChartActivity() { return null; }
    @Override public Class getGraphActivity() { return null; }
    @Override public Class getTableActivity() { return null; }
    @Override public Class getTransferActivity() { return null; }
    @Override public Class getStatementActivity() { return null; }
    @Override public Class getDepositActivity() { return null; }
    @Override public Class getWithdrawActivity() { return null; }
    @Override public Class getCreateActivity() { return null; }
    @Override public Class getReportActivity() { return null; }
    @Override public Class getLegalActivity() { return null; }
    @Override public Class getPrivacyActivity() { return null; }
    @Override public Class getSupportActivity() { return null; }
    @Override public Class getHelpActivity() { return null; }
    @Override public Class getSecurityActivity() { return null; }
    @Override public Class getThemeActivity() { return null; }
    @Override public Class getLanguageActivity() { return null; }
    @Override public Class getConnectionDialogActivity() { return null; }
    @Override public Class getImportActivity() { return null; }
    @Override public Class getExportActivity() { return null; }
    @Override public Class getMessageActivity() { return null; }
    @Override public Class getChatActivity() { return null; }
    @Override public Class getAlertListActivity() { return null; }
    @Override public Class getAdminActivity() { return null; }
    @Override public Class getWaitActivity() { return null; }

    @Override
    public Intent createMainIntent(Context context) {
        final Class c = getMainActivity();
        return c != null ? new Intent(context, c) : null;
    }

    @Override
    public Intent createWebIntent(Context context, WebAppParams params) {
        return null;
    }

    @Override
    public Intent createDeepLinkIntent(Context context, Uri uri) {
        final Intent intent = createMainIntent(context);
        if (intent != null) {
            intent.setData(uri);
        }
        return intent;
    }

    @Override
    public Intent createViewIntent(Activity activity, Uri uri) {
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    @Override
    public Intent createOrderIntent(Context context, String symbol, String action, String quantity, String side) {
        return null;
    }

    @Override
    public Intent createAboutIntent(Context context) {
        final Class c = getAboutActivity();
        return c != null ? new Intent(context, c) : null;
    }

    @Override
    public Intent createHelpIntent(Context context) {
        return null;
    }

    // ================================================================ AppSession (the user's session)

    private final zenralio.shared.app.WindowState m_windowState = new zenralio.shared.app.WindowState();
    private String m_userId;
    private final java.util.List<com.connection.connect.ConnectionListener> m_connectionListeners = new java.util.concurrent.CopyOnWriteArrayList<>();

    private static zenralio.shared.app.AppContext session() {
        return zenralio.shared.app.AppContext.getInstance();
    }

    @Override public void start() { }
    @Override public void authenticate(String token) { }
    @Override public void signOut() { m_loginMode = null; }
    @Override public void refresh() { }
    @Override public void refreshQuotes() { }
    @Override public void refreshPositions() { }
    @Override public void refreshAccount() { }
    @Override public void sync() { }
    @Override public boolean isAuthenticated() { return session().isLoggedIn(); }
    @Override public boolean isVerified() { return session().isLoggedIn(); }
    @Override public boolean isOnline() { return session().isConnected(); }
    @Override public boolean isOffline() { return !session().isConnected(); }
    @Override public boolean isLocked() { return false; }
    @Override public boolean isReconnecting() { return session().isLoginPending() && m_loginMode != null; }
    @Override public boolean isLoggedOut() { return !session().isLoggedIn(); }
    @Override public boolean isConnected() { return session().isConnected(); }
    @Override public boolean isSynced() { return session().isReady(); }
    @Override public boolean isDisconnected() { return !session().isConnected(); }
    @Override public boolean isRegistered() { return session().isLoggedIn(); }
    @Override public boolean isBusy() { return session().isBusy(); }
    @Override public boolean isStarted() { return m_platformContext != null || BaseTwsPlatform.platformContext() != null; }
    @Override public String getSessionToken() { return null; }
    @Override public String getUserId() { return m_userId != null ? m_userId : session().getUserName(); }
    @Override public void setUserId(String userId) { m_userId = userId; }

    @Override
    public zenralio.shared.intro.AppState getAppState() {
        if (session().isLoggedIn()) {
            return zenralio.shared.intro.AppState.LOGGED_IN;
        }
        return session().isLoginPending() ? zenralio.shared.intro.AppState.LOGIN : zenralio.shared.intro.AppState.LOGGED_OUT;
    }

    @Override public com.connection.connect.Connection createConnection(com.connection.connect.ConnectionType connectionType) { return null; }
    @Override public com.connection.connect.Connection getActiveConnection() { return null; }
    @Override public accountinfo.AccountData getAccountData() { return null; }
    @Override public void onAuthResult(LoginMode loginMode, com.connection.connect.ConnectionType connectionType) { m_loginMode = loginMode; }
    @Override public void setLoginMode(LoginMode loginMode) { m_loginMode = loginMode; }

    /** Runs the job on the main thread (where session work happens). */
    @Override
    public void runOnSession(Runnable job) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(job);
    }

    @Override public void saveCredentials(String loginName, String loginMode, long connectionType) { m_userId = loginName; }
    @Override public boolean isEnabled(String featureName) { return BaseTwsPlatform.isFeatureEnabled(featureName); }
    @Override public boolean hasValidTokens(com.connection.auth2.LoadedTokenDataList tokens) { return tokens != null; }
    @Override public void addListener(com.connection.connect.ConnectionListener callback) { if (callback != null) { m_connectionListeners.add(callback); } }
    @Override public zenralio.shared.app.AppHostContext getSettings() { return null; }
    @Override public zenralio.shared.app.WindowState getWindowState() { return m_windowState; }
    @Override public trading.session.TradingUserSession getTokenStore() { return session().getTradingSession(); }

}
