/*
 * Connects the app's service-locator interfaces (AppServices, ActivityRouter, AppPlatform and the
 * session interface) to concrete screens, intents and session state, with one object that returns
 * itself from several getters. Screens are named by fully qualified class name and loaded on
 * demand through classOf, so each route answers null when its class cannot be loaded. Several
 * routes pick an impact variant from control.FeatureFlags at call time. Login comes in through
 * onLoginResult or onAuthResult, which store the login mode that isInitialized, isPaidAccount and
 * isReconnecting read, pass it to SessionManager and open the main screen. Nested helpers cover
 * notifications, direct debits, seen marks, feature flags and subscriptions, and the inner ones
 * reuse the bridge's own routes.
 */
package app.bridge;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.android.ActivityNavigator;
import app.android.ActivityOpener;
import app.android.ActivityRouter;
import app.android.AppPlatform;
import app.android.AppServices;
import app.android.BottomSheetFactory;
import app.android.BundleIntentFactory;
import app.android.ExtendedIntentFactory;
import app.android.FeatureFlags;
import app.android.FragmentLauncher;
import app.android.FragmentNavigator;
import app.android.FullIntentFactory;
import app.android.IdIntentFactory;
import app.android.IntentBuilder;
import app.android.MultiIntentFactory;
import app.android.OptionsNavigator;
import app.android.PortfolioNavigator;
import app.android.RecordViewer;
import app.android.ResultNavigator;
import app.android.SimpleIntentFactory;
import app.android.SingleIntentFactory;
import app.android.StringIntentFactory;
import app.android.TripleArgIntentFactory;
import app.android.WebAppIntentFactory;
import app.android.WebIntentFactory;
import app.orders.pendingoca.FragmentHost;

import launchpad.LaunchpadProvider;
import login.LoginMode;
import results.ResultHolder;

import services.DirectDebitNavigator;

import zenralio.activity.base.ActivityHelper;
import zenralio.activity.base.BaseActivity;
import zenralio.activity.orders.orderconditions.OrderConditionArgs;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.app.BaseTwsPlatform;
import zenralio.shared.fyi.FyiDialogs;
import zenralio.shared.orderstrades.OrdersTradesIntentBuilder;
import zenralio.shared.persistent.AppSettings;
import zenralio.shared.persistent.PersistentSettings;
import zenralio.shared.persistent.UserPersistentStorage;
import zenralio.shared.orderstrades.OrdersTradesPageType;
import zenralio.shared.orderstrades.OrdersTradesUtils;
import zenralio.shared.orderstrades.ReconfigurableScreen;
import zenralio.shared.persistent.PersistenceManager;
import zenralio.shared.util.DirectDebitUtils;
import zenralio.shared.web.WebAppParams;

/**
 * The app's implementation of the service locator's interfaces: it routes the navigation API to
 * the app's screens. Screens are named by class name and resolved when asked for, so a route to
 * a screen that is not part of the build answers null instead of failing the whole app.
 */
public class PlatformBridge implements AppServices, ActivityRouter, AppPlatform, app.android.AppSession {
    /**
     * Log tag for the warnings written by classOf, openUrl, onLoginResult and the notification
     * helper.
     */
    private static final String TAG = "PlatformBridge";

    // Screens of the app
    public static final String MAIN = "zenralio.activity.main.RootContainerActivity";
    /**
     * Fully qualified screen class names, each loaded by classOf only when a route asks for it, so
     * a wrong or unloadable name shows up as a null route and a logged warning instead of a
     * failure at startup; MAIN is also used directly by createMainIntent, getMarketData and
     * allocationIntent.
     */
    public static final String STARTUP = "zenralio.activity.image.StartupActivity";
    public static final String LOGIN = "zenralio.activity.login.LoginActivity";
    public static final String ABOUT = "zenralio.activity.image.AboutActivity";
    public static final String DEBUG = "zenralio.activity.debug.DebugActivity";
    public static final String NOTIFICATIONS = "zenralio.activity.fyi.NotificationActivity";
    public static final String SCANNERS = "zenralio.activity.scanners.ScannersListActivity";
    public static final String TRADE_DETAILS = "zenralio.activity.trades.TradeDetailsActivity";
    public static final String SEARCH = "zenralio.activity.selectcontract.QueryContractActivity";
    public static final String ORDER_EDIT = "zenralio.activity.orders.OrderEditActivity";
    public static final String IMPACT_ORDER_EDIT = "zenralio.impact.orders.ImpactOrderEditActivity";
    public static final String ALERT_EDIT = "zenralio.activity.alerts.AlertEditActivity";
    public static final String SETTINGS = "zenralio.activity.config.SettingsActivity";
    public static final String FEEDBACK = "feedback.FeedbackActivity";
    public static final String CONTRACT_DETAILS = "zenralio.activity.contractdetails4.ContractDetailsActivity4";
    public static final String ORDERS_TRADES = "zenralio.activity.liveorders.OrdersTradesActivity";
    public static final String KEY_APP_SETUP = "zenralio.activity.lorvavia.enableuser.LorvaViaEnableUserActivity";
    public static final String SIGN_UP = "zenralio.impact.welcome.signup.SignUpActivity";
    public static final String SWAP_HOLDINGS = "zenralio.activity.selectcontract.SwapHoldingsActivity";
    public static final String SWAP_TARGET_SEARCH = "zenralio.impact.search.ImpactQueryContractActivity";
    public static final String POST_TRADE = "zenralio.activity.orders.posttrade.PostTradeActivity";
    public static final String CHART = "zenralio.chart.FullScreenChartActivity";
    public static final String TRANSFER_FUNDS = "zenralio.activity.melneno.restapiwebapp.transferfunds.TransferFundsActivity";
    // Root pages shown inside the main screen
    public static final String HOMEPAGE_PAGE = "zenralio.activity.homepage.HomepageFragment";
    /**
     * An IMPACT_ page is chosen over its classic page only while
     * control.FeatureFlags.isImpactEnabled() is true and the impact class loads; see homepagePage,
     * quotesPage and ordersTradesPageName.
     */
    public static final String IMPACT_HOMEPAGE_PAGE = "zenralio.impact.homepage.ImpactHomepageFragment";
    public static final String QUOTES_PAGE = "zenralio.activity.quotes.QuotesFragment";
    public static final String IMPACT_QUOTES_PAGE = "zenralio.impact.quotes.ImpactQuotesFragment";
    public static final String PORTFOLIO_PAGE = "zenralio.activity.portfolio.PortfolioContainerFragment";
    public static final String NEWS_PAGE = "zenralio.activity.melneno.restapiwebapp.news2.NewsFragment";
    public static final String ORDERS_TRADES_PAGE = "zenralio.activity.liveorders.OrdersTradesFragment";
    public static final String IMPACT_ORDERS_TRADES_PAGE = "zenralio.impact.transactionhistory.ImpactTransactionHistoryFragment";
    public static final String TRADE_LAUNCHPAD_PAGE = "zenralio.activity.tradelaunchpad.TwsTradeLaunchpadFragment";
    // Extras of the key-app setup screen
    public static final String EXTRA_KEY_APP_USER = "zenralio.keyapp.user";
    /**
     * Extra keys under which openKeyAppSetup puts the user and the source; the receiving screen
     * must read the same strings.
     */
    public static final String EXTRA_KEY_APP_SOURCE = "zenralio.keyapp.source";

    /**
     * Largest allowed gap, in milliseconds, between the device clock and the server clock for
     * isClockOutOfSync: 60,000 ms is one minute.
     */
    private static final long CLOCK_TOLERANCE_MS = 60_000L;

    /**
     * Set only by setPlatformContext; a non-null value is what isReady reports, and isStarted also
     * accepts it.
     */
    private BaseTwsPlatform.PlatformContext m_platformContext;
    /**
     * Last login mode passed in by onLoginResult, onAuthResult or setLoginMode, and cleared by
     * signOut; isInitialized is true exactly while it is non-null, and isPaidAccount prefers it
     * over the session's mode.
     */
    private LoginMode m_loginMode;
    /**
     * Created once per bridge and returned by getSubscriptionManager, so every caller shares its
     * active key.
     */
    private final SubscriptionStore m_subscriptions = new SubscriptionStore();
    private final DirectDebits m_directDebits = new DirectDebits();
    /**
     * Built lazily by currentHost under the bridge's lock and never reset afterwards.
     */
    private SessionHostContext m_host;
    private final FeatureFlags m_featureFlags = new AppFeatureFlags();
    /**
     * Built lazily by getOrdersSubscriptions with whatever application context exists at that
     * first call.
     */
    private SeenStore m_seenMarks;
    private final FyiScreens m_fyiScreens = new FyiScreens();

    public PlatformBridge() {
        // Calls SubscriptionManager.install() each time a bridge is constructed, so constructing a
        // second bridge calls it again.
        SubscriptionManager.install();
    }

    /** The class of a screen, or null when it is not in the build. */
    public static Class classOf(String name) {
        // Class.forName loads and also initialises the class, so a screen's static initialisers
        // run on the first route to it; only ClassNotFoundException is caught, so a class that is
        // found but fails to initialise still throws. Example: classOf(DEBUG) answers the debug
        // activity's class when it loads, otherwise it logs one warning and answers null.
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            Log.w(TAG, "screen not available: " + name);
            return null;
        }
    }

    /** The homepage root page: the impact variant while the impact UI is on (once it is in the build). */
    private static String homepagePage() {
        // Both conditions are checked on every call and nothing is cached, so flipping the impact
        // switch changes the answer on the next route; with impact on but IMPACT_HOMEPAGE_PAGE not
        // loadable, the classic HOMEPAGE_PAGE name is returned.
        return control.FeatureFlags.isImpactEnabled() && classOf(IMPACT_HOMEPAGE_PAGE) != null ? IMPACT_HOMEPAGE_PAGE : HOMEPAGE_PAGE;
    }

    /** The watchlist root page: the impact app's quotes while the impact UI is on. */
    private static String quotesPage() {
        // Same rule as homepagePage: impact on and IMPACT_QUOTES_PAGE loadable gives the impact
        // name; every other case gives QUOTES_PAGE.
        return control.FeatureFlags.isImpactEnabled() && classOf(IMPACT_QUOTES_PAGE) != null ? IMPACT_QUOTES_PAGE : QUOTES_PAGE;
    }

    /** The orders/trades page: the impact app's transaction history when impact is on. */
    public static String ordersTradesPageName() {
        // ordersTradesPage loads the returned name a second time, so a classic page that cannot be
        // loaded still ends up as null there.
        return control.FeatureFlags.isImpactEnabled() && classOf(IMPACT_ORDERS_TRADES_PAGE) != null ? IMPACT_ORDERS_TRADES_PAGE : ORDERS_TRADES_PAGE;
    }

    /** The order ticket: the impact app's simplified ticket when impact is on, or while the classic one is not built. */
    public static String orderEditName() {
        // Three cases: impact off with ORDER_EDIT loadable gives ORDER_EDIT; impact on, or
        // ORDER_EDIT not loadable, gives IMPACT_ORDER_EDIT when that class loads; any other case
        // gives ORDER_EDIT, which getOrdersActivity then resolves to null when neither class
        // loads.
        return (control.FeatureFlags.isImpactEnabled() || classOf(ORDER_EDIT) == null) && classOf(IMPACT_ORDER_EDIT) != null ? IMPACT_ORDER_EDIT : ORDER_EDIT;
    }

    private static Class pageOrDefault(String name) {
        // Falls back to the classic quotes page when the named page cannot be loaded, so root-page
        // routes still land on a usable page; the result is null only when the quotes page cannot
        // be loaded either.
        final Class c = classOf(name);
        return c != null ? c : classOf(QUOTES_PAGE);
    }

    private static Context appContext() {
        // Null until BaseTwsPlatform has an instance, so every caller of appContext checks for
        // null before it starts screens or opens preferences.
        final BaseTwsPlatform p = BaseTwsPlatform.getInstance();
        return p != null ? p.application() : null;
    }

    // ================================================================ AppServices

    @Override
    public ActivityRouter getLoginNavigator() {
        // The bridge itself is the login navigator, as it is for getPlatform and
        // getTradingNavigator, so all three share its login mode and fields.
        return this;
    }

    @Override
    public app.android.SubscriptionManager getSubscriptionManager() {
        return m_subscriptions;
    }

    @Override
    public Activity getCurrentActivity() {
        // Reads BaseActivity's static current activity, which can be null between screens;
        // openUrl, onLoginResult, getCurrent and the notification helper all go through this.
        return BaseActivity.currentActivity();
    }

    @Override
    public ActivityHelper getActivityHelper(Activity currentActivity) {
        // the helper of the page the screen shows (activities keep none of their own)
        final Object page = currentActivity instanceof zenralio.activity.base.BaseSingleFragmentActivity
                ? ((zenralio.activity.base.BaseSingleFragmentActivity<?>) currentActivity).fragment() : null;
        // Null for any activity that is not a single-fragment screen, and for a page that is not a
        // BaseFragment.
        return page instanceof zenralio.activity.base.BaseFragment ? ((zenralio.activity.base.BaseFragment<?>) page).activityHelper() : null;
    }

    @Override
    public boolean isInitialized() {
        // True once any login mode has been stored, and false again after signOut.
        return m_loginMode != null;
    }

    @Override
    public boolean isReady() {
        return m_platformContext != null;
    }

    @Override
    public void setPlatformContext(BaseTwsPlatform.PlatformContext platformContext) {
        // The field is stored before the platform is told, so a waiting task that calls isReady
        // during that call already sees true.
        m_platformContext = platformContext;
        // The platform is ready: tasks waiting for it run and waiting screens are told.
        BaseTwsPlatform.setPlatformContext(platformContext);
    }

    @Override
    public void onLoginResult(LoginMode loginMode) {
        // Stored first, so isInitialized, isPaidAccount and isReconnecting already see the new
        // mode in every step below.
        m_loginMode = loginMode;
        // The backend session takes the mode first: an auto login hands over one that is not
        // logged in yet. Then the main screen opens.
        SessionManager.instance().onLoginResult(loginMode);
        // The user's settings kept under the other (live/paper) login are taken over before the
        // main screen reads them; this does nothing while the session is not connected, so a login
        // that the mode starts here (the relogin after trusting a certificate) takes them over once it is in.
        final Runnable migration = () -> new zenralio.shared.activity.base.ConfigMigrationState(() -> Log.i(TAG, "onLoginResult: user config migration done"));
        // When the session is already connected, the migration runs inline before the main screen
        // opens; otherwise a one-shot listener defers it to the next onLoggedIn.
        if (control.AppConfig.instance().isConnected()) {
            migration.run();
        } else {
            // The listener removes itself on login, on a failed login or on logout, so it fires at
            // most once; onDisconnected leaves it registered, so a disconnect before the login
            // completes keeps the migration waiting for the next successful login.
            SessionManager.instance().addStateListener(new SessionManager.StateListener() {
                @Override public void onLoggedIn(LoginMode mode) { SessionManager.instance().removeStateListener(this); migration.run(); }
                @Override public void onLoginFailed(common.BaseError error) { SessionManager.instance().removeStateListener(this); }
                @Override public void onDisconnected() { }
                @Override public void onLoggedOut() { SessionManager.instance().removeStateListener(this); }
            });
        }
        final Activity a = getCurrentActivity();
        // The context falls back from the current activity to the platform's application and then
        // to SessionManager.appContext, so the main screen can still open when login finishes with
        // no screen in front.
        final Context ctx = a != null ? a : appContext() != null ? appContext() : SessionManager.appContext;
        final Intent main = ctx != null ? createMainIntent(ctx) : null;
        // The main intent is built even when the navigation-menu path below is taken, so a main
        // screen class that cannot be loaded stops both paths, and the call only logs.
        if (main == null) {
            Log.w(TAG, "onLoginResult: no main screen to open");
            return;
        }
        if (!(ctx instanceof Activity)) {
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
            // non-activity context, such as the application.
            main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // When BaseActivity has no current screen, the front screen for the landing rules can
        // still come from ActivityTracker.
        final Activity front = a != null ? a : app.android.ActivityTracker.getCurrentActivity();
        // The landing rules apply only when the front screen is an AppCompatActivity and
        // SessionManager reports an active login; in every other case the plain main intent
        // starts.
        if (front instanceof androidx.appcompat.app.AppCompatActivity && SessionManager.instance().isLoginActive()) {
            // the landing rules of NavMenuBlankActivity: the screen the user left last (or the portfolio of a read-only session)
            zenralio.activity.navmenu.NavMenuBlankActivity.openDestinationActivity((androidx.appcompat.app.AppCompatActivity) front);
        } else {
            ctx.startActivity(main);
        }
    }

    @Override
    public Class getDefaultActivityClass() {
        // Same class as getMainActivity and getActivityClass, so all three answer null together.
        return getMainActivity();
    }

    @Override
    public void openUrl(String url) {
        final Activity a = getCurrentActivity();
        final Context ctx = a != null ? a : appContext();
        // A null url, or no current screen and no application, makes the call a no-op; with no
        // current screen the application context is used.
        if (ctx == null || url == null) {
            return;
        }
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Only the application-context path needs FLAG_ACTIVITY_NEW_TASK; started from an
        // activity, the viewer joins the current task.
        if (a == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            ctx.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no viewer for " + url);
        }
    }

    @Override
    public void finishActivity(Activity currentActivity) {
        // A null screen is skipped without error.
        if (currentActivity != null) {
            currentActivity.finish();
        }
    }

    @Override
    public void showFragment(FragmentManager supportFragmentManager, Activity currentActivity, String u) {
        // The fragment manager and the activity are ignored: the string is treated as a URL and
        // opened the way openUrl does.
        openUrl(u);
    }

    @Override
    public void requestPermissions(Context context, ActivityResultLauncher activityResultLauncher, String[] permissions) {
        // The one-cancels-another screen, for the contract kinds (sec types) a group order may take.
        if (activityResultLauncher != null) {
            // The permissions array carries sec-type names, which SecurityType.join turns into the
            // one search extra the OCA screen reads; a null array puts a null extra, and the
            // result comes back through the launcher's callback.
            Intent intent = new Intent(context, zenralio.activity.orders.oca.OneCancelsAnotherOrderActivity.class);
            intent.putExtra("zenralio.form.selectcontract.companySearchSecTypes", permissions != null ? app.contracts2.SecurityType.join(permissions) : null);
            activityResultLauncher.launch(intent);
        }
    }

    @Override
    public void launchWithResult(Context context, ActivityResultLauncher launcher, OrderConditionArgs order) {
        if (launcher != null) {
            // The order arguments go to the launcher unchanged as its input; the context is
            // unused, and a null launcher makes this a no-op.
            launcher.launch(order);
        }
    }

    @Override
    public ActivityNavigator getActivityNavigator() {
        // A new navigator object on each call; it keeps no state of its own and delegates to the
        // bridge.
        return new ActivityNavigator() {
            @Override
            public void navigate(Activity activity, String url) {
                openUrl(url);
            }

            /** The option exercise actions' "Exercise option": the option exercise web app for the position's quote. */
            @Override
            public void openPositionInfo(Activity activity, String quoteId) {
                // The SSO manager's base URL wins whenever it is non-empty;
                // LinksUtils.webAppBaseUrl is only the fallback.
                final String host = ssoserver.RestWebAppSsoParamsMgr.webAppBaseUrl().isEmpty()
                        ? zenralio.shared.util.LinksUtils.webAppBaseUrl() : ssoserver.RestWebAppSsoParamsMgr.webAppBaseUrl();
                // One trailing slash is removed, so joining with a relative path that starts with
                // "/" gives no double slash: a base ending in "host/" becomes
                // "host/webapp/OPTION_EXERCISE?conidEx=…". The quote id is URL-encoded for the
                // query and also kept raw through setConidExStr.
                final zenralio.shared.web.WebAppParams params = new zenralio.shared.web.WebAppParams()
                        .setBaseUrl(host.endsWith("/") ? host.substring(0, host.length() - 1) : host)
                        .setRelUrl("/webapp/OPTION_EXERCISE?conidEx=" + Uri.encode(quoteId)).setConidExStr(quoteId);
                // The impact switch is read at click time to choose the exercise screen; both
                // screens get the same params under the web-app url extra.
                activity.startActivity(new Intent(activity, control.FeatureFlags.isImpactEnabled()
                        ? zenralio.impact.options.exercise.ImpactOptionExerciseActivity.class
                        : zenralio.activity.exercise.OptionExerciseActivity.class)
                        .putExtra("zenralio.activity.webapp.url.data", params));
            }
        };
    }

    @Override
    public FragmentNavigator getFragmentNavigator() {
        // the launchpad's "IA portfolios" tool ("mobile_trade"): the IA portfolio, as IaPortfolioUtils opens it
        return (activity, callerUrl) -> {
            // An exact, case-sensitive match; any other caller string, null included, goes to
            // openUrl, which returns early on null.
            if ("mobile_trade".equals(callerUrl)) {
                app.portfolio.ia.IaPortfolioUtils.openPortfolioHome(activity);
            } else {
                openUrl(callerUrl);
            }
        };
    }

    @Override
    public IntentBuilder getIntentBuilder() {
        return (context, screenName, extra) -> {
            // Both arguments null is the only case that skips the screen lookup.
            if (screenName == null && extra == null) {
                // its one caller, the launchpad's event trader tool: the forecast (event contract) markets page
                return zenralio.activity.melneno.restapiwebapp.forecast.ForecastMarketsWebAppActivity.createIntent(context, null, null);
            }
            // A null screen name with an extra opens the main screen with that extra; a named
            // screen that cannot be loaded makes the builder answer null.
            final Class c = screenName != null ? classOf(screenName) : getMainActivity();
            if (c == null) {
                return null;
            }
            final Intent intent = new Intent(context, c);
            if (extra != null) {
                // The extra always travels under the single key "zenralio.extra", whichever screen
                // receives it.
                intent.putExtra("zenralio.extra", extra);
            }
            return intent;
        };
    }

    @Override
    public SimpleIntentFactory getBuilder() {
        // Each factory call builds a fresh intent through createLoginIntent, and the result can be
        // null.
        return this::createLoginIntent;
    }

    @Override
    public SingleIntentFactory getSessionIntents() {
        // Each call builds a fresh main-screen intent through createMainIntent, null when the main
        // screen cannot be loaded.
        return this::createMainIntent;
    }

    private Intent createLoginIntent(Context context) {
        final Class c = getLoginActivity();
        // Null when the login screen class cannot be loaded.
        return c != null ? new Intent(context, c) : null;
    }

    // Routes that are not part of the build yet answer null.
    @Override public FragmentLauncher getFragmentLauncher() { return null; }
    /** The trade launchpad opens as a root page of the main screen. */
    @Override public LaunchpadProvider getMarketData() {
        return activity -> {
            // The launchpad class itself becomes the root-fragment extra of the main screen; when
            // the launchpad page cannot be loaded, nothing starts.
            final Class page = classOf(TRADE_LAUNCHPAD_PAGE);
            if (page != null) {
                activity.startActivity(new Intent(activity, classOf(MAIN)).putExtra("zenralio.root.fragment", page));
            }
        };
    }
    /**
     * Callers of this route, and of the other routes here that answer null, must check the result
     * before using it.
     */
    @Override public BottomSheetFactory getConnectionFactory() { return null; }
    @Override public StringIntentFactory getWebIntents() { return null; }
    /**
     * A new OptionChainNavigator is created on every call.
     */
    @Override public OptionsNavigator getOptionsNavigator() { return new app.ui.optionchain.OptionChainNavigator(); }
    @Override public PortfolioNavigator getPortfolioNavigator() { return null; }
    @Override public WebIntentFactory getSsoIntents() { return null; }
    @Override public WebAppIntentFactory getAppOpener() { return null; }
    @Override public ResultHolder getCache(Object cacheObject) { return null; }
    /**
     * The shared PersistentStore instance, not a store held by the bridge.
     */
    @Override public PersistenceManager getPersistentStore() { return zenralio.shared.persistent.PersistentStore.getInstance(); }
    @Override public ResultNavigator getResultNavigator() { return null; }
    /** The user-voice web app (FeedbackHelper's "userVoice" target). */
    @Override public ExtendedIntentFactory getExtendedIntents() { return zenralio.activity.melneno.restapiwebapp.uservoice.UserVoiceActivity::prepareStartIntent; }
    /**
     * Every caller gets the same AppFeatureFlags instance.
     */
    @Override public FeatureFlags getFeatureFlags() { return m_featureFlags; }
    @Override public FullIntentFactory getFullIntents() { return app.android.FullIntents.instance(); }
    /** The lens settings pages; the four numbered intents have no caller in the app. */
    private final MultiIntentFactory m_lensIntents = new MultiIntentFactory() {
        // Only build produces an intent, always for the IMPACT lens; each numbered factory answers
        // null.
        @Override public android.content.Intent createFirstIntent(android.content.Context context) { return null; }
        @Override public android.content.Intent createSecondIntent(android.content.Context context) { return null; }
        @Override public android.content.Intent createThirdIntent(android.content.Context context) { return null; }
        @Override public android.content.Intent createFourthIntent(android.content.Context context) { return null; }
        @Override public android.content.Intent build(android.content.Context context) {
            return zenralio.activity.melneno.restapiwebapp.lens.settings.LensSettingsWebAppActivity.getStartIntent(context, zenralio.shared.web.Lens.IMPACT);
        }
    };
    @Override public MultiIntentFactory getMultiIntents() { return m_lensIntents; }
    @Override public IdIntentFactory getIdIntents() { return null; }
    @Override public BundleIntentFactory getBundleIntents() { return null; }
    @Override public RecordViewer getRecordViewer() { return null; }
    @Override public TripleArgIntentFactory getStringIntents() { return null; }
    @Override public FragmentHost getActivityResults() { return null; }
    /**
     * One FyiScreens per bridge; as an inner class, its routes use this bridge's notification
     * screen and host context.
     */
    @Override public FyiDialogs getFyiService() { return m_fyiScreens; }
    /**
     * One TaxLotsOpener, reused by every getPortfolioOpener call.
     */
    private final ActivityOpener m_portfolioOpener = new zenralio.activity.portfolio.TaxLotsOpener();
    @Override public ActivityOpener getPortfolioOpener() { return m_portfolioOpener; }

    @Override
    public AppPlatform getPlatform() {
        return this;
    }

    @Override
    public DirectDebitNavigator getDirectDebitNavigator() {
        // The inner DirectDebits instance, which finds the orders-and-trades screen through this
        // bridge.
        return m_directDebits;
    }

    /** The host context of the session, made on first use. */
    @Override
    public synchronized zenralio.shared.app.AppHostContext currentHost() {
        // Synchronized so two threads asking at once cannot build two host contexts; getSettings,
        // appHostContext and FyiScreens.sessionMode all share the one built here.
        if (m_host == null) {
            m_host = new SessionHostContext(SessionManager.getInstance());
        }
        return m_host;
    }

    @Override
    public boolean isPaidAccount() {
        // The stored mode wins, and the session's mode is read only when none was stored; a null,
        // demo or paper mode counts as not paid, so with no mode anywhere this answers false.
        final LoginMode mode = m_loginMode != null ? m_loginMode : appSession().getLoginMode();
        return mode != null && !mode.isDemo() && !mode.isPaper();
    }

    @Override
    public boolean isFeedbackSupported() {
        // Feedback is offered exactly when the feedback screen class loads.
        return getFeedbackActivity() != null;
    }

    @Override
    public Class contractDetailsActivity() {
        return getDetailActivity();
    }

    @Override
    public java.util.Locale locale() {
        final android.app.Application app = getApplication();
        // The first entry of the application's locale list is the user's preferred locale; with no
        // application or an empty list, the JVM default is used.
        if (app != null && !app.getResources().getConfiguration().getLocales().isEmpty()) {
            return app.getResources().getConfiguration().getLocales().get(0);
        }
        return java.util.Locale.getDefault();
    }

    @Override
    public app.android.AppSession getTradingNavigator() {
        return this;
    }

    /** The application context (both AppServices and AppPlatform offer it). */
    @Override
    public Context context() {
        // Null until BaseTwsPlatform has an instance, like getApplication.
        return getApplication();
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
        // No push registry is offered, so callers get null, and setPushListener below ignores its
        // listener.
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
            // The boolean becomes the RECEIVER_EXPORTED or RECEIVER_NOT_EXPORTED flag that Android
            // asks for on runtime receivers; with no application the receiver is not registered at
            // all.
            app.registerReceiver(receiver, filter, exported ? Context.RECEIVER_EXPORTED : Context.RECEIVER_NOT_EXPORTED);
        }
    }

    // ================================================================ ActivityRouter

    @Override public Class getMainActivity() { return classOf(MAIN); }
    /**
     * Each route loads its class again through classOf on every call; nothing is cached, so a
     * failed lookup logs again each time.
     */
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
    @Override public Class getCalendarActivity() { return pageOrDefault(homepagePage()); }
    /**
     * Unlike the home and news routes, the watchlist routes use classOf with no fallback, so they
     * answer null when the chosen quotes page cannot be loaded; getQuoteActivity always asks for
     * the classic page.
     */
    @Override public Class getFilterActivity() { return classOf(quotesPage()); }
    @Override public Class getSearchActivity() { return classOf(SEARCH); }
    /**
     * Follows orderEditName, so impact mode, or a classic ticket that cannot be loaded, sends
     * orders to the impact ticket.
     */
    @Override public Class getOrdersActivity() { return classOf(orderEditName()); }
    @Override public Class getAccountActivity() { return pageOrDefault(PORTFOLIO_PAGE); }
    /**
     * Edit and news both map to the news page, falling back to the quotes page.
     */
    @Override public Class getEditActivity() { return pageOrDefault(NEWS_PAGE); }
    @Override public Class getNewsActivity() { return pageOrDefault(NEWS_PAGE); }
    @Override public Class getQuoteActivity() { return classOf(QUOTES_PAGE); }
    @Override public Class getHomeActivity() { return pageOrDefault(homepagePage()); }
    @Override public Class getPositionsActivity() { return pageOrDefault(PORTFOLIO_PAGE); }
    /**
     * The flag is ignored: both values give the main screen.
     */
    @Override public Class getActivityClass(boolean useAlternate) { return getMainActivity(); }
    @Override public Class ordersTradesActivityClass() { return classOf(ORDERS_TRADES); }
    /**
     * The name from ordersTradesPageName is loaded again here, with no fallback page.
     */
    @Override public Class<? extends androidx.fragment.app.Fragment> ordersTradesPage() { return classOf(ordersTradesPageName()); }
    @Override public Class<? extends androidx.fragment.app.Fragment> homePage() { return pageOrDefault(homepagePage()); }
    @Override public Class signUpActivityClass() { return classOf(SIGN_UP); }
    @Override public Class watchlistRootFragment() { return classOf(quotesPage()); }
    @Override public Class rootFragmentType() { return pageOrDefault(homepagePage()); }
    @Override public Class swapSearchActivity() { return classOf(SWAP_HOLDINGS); }
    @Override public Class targetSearchActivity() { return classOf(SWAP_TARGET_SEARCH); }
    @Override public Class orderDoneActivity() { return getPostTradeActivityClass(); }
    /**
     * Always the classic ORDER_EDIT, whatever the impact switch says, unlike getOrdersActivity.
     */
    @Override public Class ocaChildOrderActivity() { return classOf(ORDER_EDIT); }
    @Override public Class getPostTradeActivityClass() { return classOf(POST_TRADE); }

    // Screens the app has no separate activity for
    @Override public Class getLockActivity() { return null; }
    @Override public Class getMenuActivity() { return null; }
    @Override public Class getSummaryActivity() { return null; }
    @Override public Class getOverviewActivity() { return null; }
    @Override public Class getWatchlistActivity() { return null; }
    @Override public Class getSortActivity() { return null; }
    /**
     * Chart and transfer are the only routes in this group that resolve a class; the others answer
     * null.
     */
    @Override public Class getChartActivity() { return classOf(CHART); }
    @Override public Class getGraphActivity() { return null; }
    @Override public Class getTableActivity() { return null; }
    @Override public Class getTransferActivity() { return classOf(TRANSFER_FUNDS); }
    @Override public Class getStatementActivity() { return null; }
    @Override public Class getDepositActivity() { return null; }
    @Override public Class getWithdrawActivity() { return null; }
    @Override public Class getCreateActivity() { return null; }
    /** The allocation screen: the portfolio page, whose account chooser lists the accounts and allocation groups. No templates screen is part of this app. */
    @Override public Intent allocationIntent(Context context) {
        // Opens the main screen with the portfolio page as its root fragment; the Class object
        // itself is the extra's value.
        return new Intent(context, classOf(MAIN)).putExtra("zenralio.root.fragment", classOf(PORTFOLIO_PAGE));
    }
    @Override public Intent allocationTemplatesIntent(Context context) { return null; }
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
        // The base of createDeepLinkIntent and onLoginResult; null when the main screen cannot be
        // loaded.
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
            // The URI rides as the intent's data for the main screen to route; a null main intent
            // passes through as null.
            intent.setData(uri);
        }
        return intent;
    }

    @Override
    public Intent createViewIntent(Activity activity, Uri uri) {
        // The activity argument is unused; the caller starts the plain ACTION_VIEW intent.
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
    /**
     * CopyOnWriteArrayList lets listeners be added while other threads iterate, without a
     * ConcurrentModificationException.
     */
    private final java.util.List<com.connection.connect.ConnectionListener> m_connectionListeners = new java.util.concurrent.CopyOnWriteArrayList<>();

    private static zenralio.shared.app.AppContext appSession() {
        // Every session query below reads this AppContext instance at call time; nothing is held
        // in the bridge.
        return zenralio.shared.app.AppContext.getInstance();
    }

    /**
     * start, authenticate, refresh and sync do nothing here.
     */
    @Override public void start() { }
    @Override public void authenticate(String token) { }
    /**
     * Only forgets the stored login mode, which makes isInitialized false; the session itself is
     * not touched.
     */
    @Override public void signOut() { m_loginMode = null; }
    @Override public void refresh() { }
    @Override public void refreshQuotes() { }
    @Override public void refreshPositions() { }
    @Override public void refreshAccount() { }
    @Override public void sync() { }
    /**
     * Authenticated, verified, registered and not-logged-out all come from the same isLoggedIn
     * flag, so they always agree.
     */
    @Override public boolean isAuthenticated() { return appSession().isLoggedIn(); }
    @Override public boolean isVerified() { return appSession().isLoggedIn(); }
    /**
     * Online, connected, offline and disconnected are the one isConnected flag and its negation.
     */
    @Override public boolean isOnline() { return appSession().isConnected(); }
    @Override public boolean isOffline() { return !appSession().isConnected(); }
    @Override public boolean isLocked() { return false; }
    /**
     * A pending login counts as reconnecting only once a login mode has been stored, so a login
     * that has never stored a mode is not reported as a reconnect.
     */
    @Override public boolean isReconnecting() { return appSession().isLoginPending() && m_loginMode != null; }
    @Override public boolean isLoggedOut() { return !appSession().isLoggedIn(); }
    @Override public boolean isConnected() { return appSession().isConnected(); }
    @Override public boolean isSynced() { return appSession().isReady(); }
    @Override public boolean isDisconnected() { return !appSession().isConnected(); }
    @Override public boolean isRegistered() { return appSession().isLoggedIn(); }
    @Override public boolean isBusy() { return appSession().isBusy(); }
    /**
     * True when either this bridge or BaseTwsPlatform holds a platform context.
     */
    @Override public boolean isStarted() { return m_platformContext != null || BaseTwsPlatform.platformContext() != null; }
    @Override public String getSessionToken() { return null; }
    /**
     * A name set through setUserId or saveCredentials wins over the session's user name.
     */
    @Override public String getUserId() { return m_userId != null ? m_userId : appSession().getUserName(); }
    @Override public void setUserId(String userId) { m_userId = userId; }

    @Override
    public zenralio.shared.intro.AppState getAppState() {
        // Logged in wins over a pending login; with neither, the state is LOGGED_OUT.
        if (appSession().isLoggedIn()) {
            return zenralio.shared.intro.AppState.LOGGED_IN;
        }
        return appSession().isLoginPending() ? zenralio.shared.intro.AppState.LOGIN : zenralio.shared.intro.AppState.LOGGED_OUT;
    }

    @Override public com.connection.connect.Connection createConnection(com.connection.connect.ConnectionType connectionType) { return null; }
    /** The connection of the last login tried (the current one, or one that failed); none before the first. */
    @Override
    public com.connection.connect.Connection getActiveConnection() {
        // lastTried can be a login that failed, so a non-null connection here does not mean the
        // session is logged in.
        final login.LoginSession2 s = SessionManager.instance().lastTried;
        return s != null ? s.asConnection() : null;
    }
    @Override public accountinfo.AccountData getAccountData() { return null; }
    /** A relogin logs in again with the mode (and opens the main screen, as onLoginResult). */
    @Override
    public void onAuthResult(LoginMode loginMode, com.connection.connect.ConnectionType connectionType) {
        m_loginMode = loginMode;
        // Only a relogin with a mode reopens the main screen; any other connection type just
        // stores the mode, and a null mode clears it without opening anything.
        if (loginMode != null && connectionType == com.connection.connect.ConnectionType.RELOGIN) {
            onLoginResult(loginMode);
        }
    }
    @Override public void setLoginMode(LoginMode loginMode) { m_loginMode = loginMode; }

    /** Runs the job on the main thread (where session work happens). */
    @Override
    public void runOnSession(Runnable job) {
        // A new Handler on the main looper for each call; the job always runs later from the main
        // queue, never inline, even when called on the main thread.
        new android.os.Handler(android.os.Looper.getMainLooper()).post(job);
    }

    /**
     * Only the login name is kept, as the user id; the mode string and the connection type are not
     * stored.
     */
    @Override public void saveCredentials(String loginName, String loginMode, long connectionType) { m_userId = loginName; }
    @Override public boolean isEnabled(String featureName) { return BaseTwsPlatform.isFeatureEnabled(featureName); }
    /**
     * Any non-null token list counts as valid; its contents are not inspected.
     */
    @Override public boolean hasValidTokens(com.connection.auth2.LoadedTokenDataList tokens) { return tokens != null; }
    @Override public void addListener(com.connection.connect.ConnectionListener callback) { if (callback != null) { m_connectionListeners.add(callback); } }
    @Override public zenralio.shared.app.AppHostContext getSettings() { return currentHost(); }
    @Override public zenralio.shared.app.WindowState getWindowState() { return m_windowState; }
    @Override public trading.session.TradingUserSession getTokenStore() { return appSession().getTradingSession(); }
    @Override public boolean requiresModeSwitch() { return appSession().isRoMode(); }
    /**
     * False until PersistentSettings has an instance.
     */
    @Override public boolean useAlternativeValue() { return PersistentSettings.instance != null && PersistentSettings.instance.isAlternatePnlMode(); }
    @Override public trading.session.TradingUserSession getActiveSession() { return appSession().getTradingSession(); }
    @Override public zenralio.shared.app.AppHostContext appHostContext() { return currentHost(); }

    @Override
    public boolean isCompactScreen() {
        // No current settings means not compact.
        final AppSettings settings = UserPersistentStorage.currentSettings();
        return settings != null && settings.isCompactMode();
    }

    /** Orders need the device clock within a minute of the server's. */
    @Override
    public boolean isClockOutOfSync() {
        // The sign of the delta is dropped, so a device clock ahead counts the same as one behind:
        // a delta of -61,000 ms gives 61,000 > 60,000, out of sync, while exactly 60,000 still
        // counts as in sync.
        return Math.abs(control.AppConfig.instance().getServerTimeDelta()) > CLOCK_TOLERANCE_MS;
    }

    @Override
    public BaseSubscription getCurrent() {
        final Activity a = getCurrentActivity();
        // Only BaseActivity screens carry a subscription; any other activity, or none, gives null.
        return a instanceof BaseActivity ? ((BaseActivity) a).getSubscription() : null;
    }

    @Override
    public synchronized SeenMarks getOrdersSubscriptions() {
        if (m_seenMarks == null) {
            // The context is read once, at the first call: if the application is not there yet,
            // the cached store has no preferences, so for this bridge's lifetime every key reads
            // as unseen and marks are not kept.
            m_seenMarks = new SeenStore(appContext());
        }
        return m_seenMarks;
    }

    /** Seen marks kept in the app's preferences. */
    public static class SeenStore implements SeenMarks {
        /**
         * Null when constructed without a context; every method then skips storage.
         */
        private final android.content.SharedPreferences m_prefs;

        public SeenStore(Context context) {
            // All marks share the private preferences file "seen_marks", so clear wipes every key
            // in it.
            m_prefs = context != null ? context.getSharedPreferences("seen_marks", Context.MODE_PRIVATE) : null;
        }

        @Override
        public void markSeen(String key) {
            if (m_prefs != null) {
                // apply writes to disk asynchronously, but the in-memory value changes at once, so
                // isUnseen answers false straight after.
                m_prefs.edit().putBoolean(key, true).apply();
            }
        }

        @Override
        public boolean isUnseen(String key) {
            // A key never marked, or no preferences at all, counts as unseen.
            return m_prefs == null || !m_prefs.getBoolean(key, false);
        }

        @Override
        public void clear() {
            if (m_prefs != null) {
                m_prefs.edit().clear().apply();
            }
        }
    }

    // ================================================================ FYI

    /**
     * The FYI dialogs of this app are its notifications screen: each opens that screen on the tab
     * of its mode (extra "zenralio.fyi.notification_mode").
     */
    public class FyiScreens implements FyiDialogs {
        /**
         * Extras of the notifications screen: the mode's code name selects the tab, and a
         * non-negative bulletin id picks one bulletin.
         */
        public static final String EXTRA_MODE = "zenralio.fyi.notification_mode";
        public static final String EXTRA_BULLETIN_ID = "zenralio.fyi.bulletin_id";

        /** The intent of the notifications screen on the tab of the mode; null without the screen. */
        public Intent createIntent(Context context, zenralio.shared.fyi.NotificationMode mode) {
            // The mode must be non-null, because its codeName becomes the tab extra; a null
            // context, or a notifications screen that cannot be loaded, gives null.
            final Class c = getNotificationActivity();
            if (c == null || context == null) {
                return null;
            }
            final Intent intent = new Intent(context, c);
            intent.putExtra(EXTRA_MODE, mode.codeName());
            return intent;
        }

        private void open(Activity activity, zenralio.shared.fyi.NotificationMode mode, int requestCode, int bulletinId) {
            // A negative requestCode or bulletinId stands for none.
            final Intent intent = createIntent(activity, mode);
            if (intent == null) {
                Log.w(TAG, "no notifications screen for " + mode);
                return;
            }
            // Example: openBulletins(activity, 42) passes BULLETIN, -1, 42, so the intent carries
            // bulletin id 42 and starts without a result; showDialogForResult(activity, 7) passes
            // FYI, 7, -1, so it starts for result code 7 with no bulletin id.
            if (bulletinId >= 0) {
                intent.putExtra(EXTRA_BULLETIN_ID, bulletinId);
            }
            if (requestCode >= 0) {
                // The result is delivered to the given activity's onActivityResult under this
                // request code.
                activity.startActivityForResult(intent, requestCode);
            } else {
                activity.startActivity(intent);
            }
        }

        /** The tab the session offers: push notifications while inactive, bulletins without FYI support, else FYI. */
        private zenralio.shared.fyi.NotificationMode sessionMode() {
            // Order matters: an inactive app state wins over the host's features, and a null host
            // context falls through to FYI.
            if (!appstate.AppStateHolder.instance().isActive()) {
                return zenralio.shared.fyi.NotificationMode.TWS_PUSH;
            }
            final zenralio.shared.app.AppHostContext host = currentHost();
            return host != null && !host.session().features().supportsFyi()
                    ? zenralio.shared.fyi.NotificationMode.BULLETIN : zenralio.shared.fyi.NotificationMode.FYI;
        }

        /**
         * Intro, confirm, dismiss and openFyi all open the FYI tab the same way, and each ignores
         * a null activity.
         */
        @Override public void showIntro(Activity activity) { if (activity != null) open(activity, zenralio.shared.fyi.NotificationMode.FYI, -1, -1); }
        @Override public void showDialogForResult(Activity activity, int requestCode) { if (activity != null) open(activity, zenralio.shared.fyi.NotificationMode.FYI, requestCode, -1); }
        /** Settles a pending FYI prompt by showing the FYI list. */
        @Override public void dismissDialog(Activity activity) { if (activity != null) open(activity, zenralio.shared.fyi.NotificationMode.FYI, -1, -1); }
        /** No dialog fragment is kept: the FYIs show in their own screen. */
        @Override public androidx.fragment.app.DialogFragment getDialog() { return null; }
        @Override public boolean isDialogShowing() {
            final Class c = getNotificationActivity();
            // Showing means the current screen is the notifications screen itself; with no current
            // screen this is false.
            return c != null && c.isInstance(getCurrentActivity());
        }
        @Override public void showConfirmDialog(Activity activity) { if (activity != null) open(activity, zenralio.shared.fyi.NotificationMode.FYI, -1, -1); }
        /**
         * Nothing opens when enable is false.
         */
        @Override public void showPushDialog(Activity activity, boolean enable) { if (activity != null && enable) open(activity, zenralio.shared.fyi.NotificationMode.TWS_PUSH, -1, -1); }
        /** The bulletins as a dialog over the screen (BulletinFragmentDialog); the bulletins tab where no dialog can show. */
        @Override public void showBulletinDialog(Activity activity, boolean enable) {
            if (activity == null || !enable) {
                return;
            }
            // A DialogFragment shown after its activity has saved state throws
            // IllegalStateException, so an activity with saved state, or one that is not a
            // FragmentActivity, gets the bulletins tab instead.
            if (activity instanceof androidx.fragment.app.FragmentActivity
                    && !((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager().isStateSaved()) {
                new zenralio.activity.bulletin.BulletinFragmentDialog()
                        .show(((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager(), "bulletins");
            } else {
                open(activity, zenralio.shared.fyi.NotificationMode.BULLETIN, -1, -1);
            }
        }
        @Override public void openBulletins(Activity activity, int bulletinId) { if (activity != null) open(activity, zenralio.shared.fyi.NotificationMode.BULLETIN, -1, bulletinId); }
        @Override public void openFyi(Activity activity, boolean fromHeader) { if (activity != null) open(activity, zenralio.shared.fyi.NotificationMode.FYI, -1, -1); }
        @Override public void openTwsPush(Activity activity, boolean fromHeader) { if (activity != null) open(activity, zenralio.shared.fyi.NotificationMode.TWS_PUSH, -1, -1); }
        /**
         * The tab follows sessionMode at the moment of the call.
         */
        @Override public void showNotifications(Activity activity, boolean fromHeader) { if (activity != null) open(activity, sessionMode(), -1, -1); }
        /** The toolbar's notification button opens the notifications over the current screen. */
        @Override public boolean handleNotificationButtonClick() {
            final Activity activity = zenralio.activity.base.BaseActivity.currentActivity();
            showNotifications(activity, true);
            // The return value only says whether a current screen existed, which is also exactly
            // when showNotifications opened anything.
            return activity != null;
        }
    }

    // ================================================================ feature flags

    /** The app's switches (control.FeatureFlags), asked by their method name. */
    public static class AppFeatureFlags implements FeatureFlags {
        /** 1 when the switch is on, 0 when it is off or unknown. */
        @Override
        public int getFlagValue(String flagName, Context context) {
            try {
                // The flag name must be a public static no-argument method of
                // control.FeatureFlags: getFlagValue("isImpactEnabled", ctx) gives 1 while that
                // switch is on. No such method, a non-static one, an exception it throws, or a
                // null name all land in the catch and give 0, and any result other than
                // Boolean.TRUE also gives 0; the context is unused.
                final Object v = control.FeatureFlags.class.getMethod(flagName).invoke(null);
                return Boolean.TRUE.equals(v) ? 1 : 0;
            } catch (ReflectiveOperationException | RuntimeException e) {
                return 0;
            }
        }

        @Override
        public boolean isFlagEnabled(Context context) {
            // Answers true for every context.
            return true;
        }
    }

    // ================================================================ direct debits

    /** The direct debit page is the DIRECT_DEBITS tab of the orders and trades screen. */
    public class DirectDebits implements DirectDebitNavigator {
        @Override
        public boolean isShowing(Activity activity) {
            // Both the screen class and the page type must match; an intent with no extras is read
            // as null extras.
            final Class screen = ordersTradesActivityClass();
            return activity != null && screen != null && screen.isInstance(activity)
                    && OrdersTradesUtils.readPageType(activity.getIntent() != null ? activity.getIntent().getExtras() : null) == OrdersTradesPageType.DIRECT_DEBITS;
        }

        @Override
        public void navigate(Activity activity, DirectDebitUtils.DirectDebitData data) {
            // With no data, the plain direct-debit tab opens; with data, its transaction bundle is
            // added.
            final Intent intent = data != null ? launchIntent(activity, data) : defaultIntent(activity);
            // A ReconfigurableScreen takes the intent in place instead of a new screen being
            // stacked; on the startActivity path the activity must be non-null.
            if (activity instanceof ReconfigurableScreen) {
                ((ReconfigurableScreen) activity).onReconfigure(intent);
            } else {
                activity.startActivity(intent);
            }
        }

        @Override
        public Intent defaultIntent(Context context) {
            // OrdersTradesIntentBuilder sets the DIRECT_DEBITS page type that isShowing later
            // reads back.
            return new OrdersTradesIntentBuilder(OrdersTradesPageType.DIRECT_DEBITS).toIntent(context);
        }

        @Override
        public Intent launchIntent(Context context, DirectDebitUtils.DirectDebitData data) {
            final Intent intent = defaultIntent(context);
            // putExtras merges the transaction bundle into the default extras, and a key present
            // in both takes the bundle's value.
            intent.putExtras(DirectDebitUtils.createTransactionBundle(data));
            return intent;
        }

        @Override
        public void openKeyAppSetup(Context context, String user, String source) {
            final Class c = classOf(KEY_APP_SETUP);
            // With no screen class or no context, nothing starts and nothing is logged.
            if (c == null || context == null) {
                return;
            }
            final Intent intent = new Intent(context, c);
            intent.putExtra(EXTRA_KEY_APP_USER, user);
            intent.putExtra(EXTRA_KEY_APP_SOURCE, source);
            // A non-activity context needs FLAG_ACTIVITY_NEW_TASK, as in openUrl.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    // ================================================================ subscriptions

    /** The locator's view of the subscriptions kept by key. */
    public static class SubscriptionStore implements app.android.SubscriptionManager {
        /**
         * Key of the last subscription passed to add; clear forgets it but leaves that
         * subscription running.
         */
        private BaseSubscription.SubscriptionKey m_active;
        private boolean m_paused;

        @Override
        public BaseSubscription find(BaseSubscription.SubscriptionKey key) {
            // Lookups go through BaseSubscription's static findByKey; this class holds no
            // subscriptions of its own.
            return BaseSubscription.findByKey(key);
        }

        @Override
        public void unsubscribe(BaseSubscription.SubscriptionKey key) {
            final BaseSubscription sub = find(key);
            if (sub != null) {
                // Calls unsubscribe(true) on the stored subscription; an unknown key is skipped.
                sub.unsubscribe(true);
            }
        }

        @Override
        public void clear() {
            m_active = null;
        }

        @Override
        public BaseSubscription create(BaseSubscription.SubscriptionKey subscriptionKey) {
            final BaseSubscription found = find(subscriptionKey);
            // An existing subscription for the key is reused, otherwise a new one is made; only
            // add makes it the active key.
            return found != null ? found : new BaseSubscription(subscriptionKey, true);
        }

        @Override
        public BaseSubscription.SubscriptionKey getActiveSubscription() {
            return m_active;
        }

        @Override
        public void add(BaseSubscription curSubscription) {
            BaseSubscription.keepInStore(curSubscription);
            // The last add wins as the active key.
            m_active = curSubscription.getKey();
        }

        @Override
        public void remove(BaseSubscription subscription) {
            // Dropping from the store leaves m_active as it is, so if the dropped subscription was
            // the active one, isSubscribed then finds nothing and answers false.
            BaseSubscription.dropFromStore(subscription.getKey());
        }

        @Override
        public void pause() {
            // Only sets a flag; no subscription is changed.
            m_paused = true;
        }

        @Override
        public boolean isSubscribed() {
            final BaseSubscription sub = m_active != null ? find(m_active) : null;
            // False when no active key is set, when its subscription is no longer found, or when
            // that subscription reports that it is not subscribed.
            return sub != null && sub.isSubscribed();
        }

        @Override public zenralio.activity.quotes.QuotesSubscription quotesSubscription() { return null; }
        @Override public trading.OrdersSubscription getOrdersSubscription() { return null; }
        @Override public app.contracts.select.BriteZaListener getTicker(int field) { return null; }
        /**
         * The combo state comes from ComboState.current(); the ticker and binding getters around
         * it answer null.
         */
        @Override public zenralio.shared.activity.combo.ComboState getComboSubscription() { return zenralio.shared.activity.combo.ComboState.current(); }
        @Override public binding.ClientSession getPositionsBinding() { return null; }
        @Override public binding.ServerSession getQuotesBinding() { return null; }
    }
}
