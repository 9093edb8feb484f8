package app.android;

import android.app.Activity;
import android.content.Context;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.FragmentManager;

import app.orders.pendingoca.FragmentHost;

import zenralio.activity.base.ActivityHelper;
import zenralio.activity.orders.orderconditions.OrderConditionArgs;
import zenralio.shared.app.BaseTwsPlatform;
import zenralio.shared.fyi.FyiDialogs;
import zenralio.shared.persistent.PersistenceManager;

import launchpad.LaunchpadProvider;

import login.LoginMode;

import results.ResultHolder;

import services.DirectDebitNavigator;

/**
 * Application Services Interface
 * 
 * Provides access to the application services exposed through {@link ServiceLocator}.
 */
public interface AppServices {

    FragmentLauncher getFragmentLauncher();

    LaunchpadProvider getMarketData();

    /**
     * Supplies the BottomSheetFactory that ServiceLocator exposes as getBottomSheetFactory.
     */
    BottomSheetFactory getConnectionFactory();

    StringIntentFactory getWebIntents();

    OptionsNavigator getOptionsNavigator();

    /**
     * Supplies the SimpleIntentFactory that ServiceLocator.getLoginNavigator returns.
     */
    SimpleIntentFactory getBuilder();

    PortfolioNavigator getPortfolioNavigator();

    FragmentNavigator getFragmentNavigator();

    ActivityNavigator getActivityNavigator();

    WebIntentFactory getSsoIntents();

    SingleIntentFactory getSessionIntents();

    WebAppIntentFactory getAppOpener();

    /**
     * ServiceLocator.getCache calls this but does not pass the result on to its caller.
     */
    ResultHolder getCache(Object cacheObject);

    PersistenceManager getPersistentStore();

    ResultNavigator getResultNavigator();

    IntentBuilder getIntentBuilder();

    ExtendedIntentFactory getExtendedIntents();

    FeatureFlags getFeatureFlags();

    FullIntentFactory getFullIntents();

    MultiIntentFactory getMultiIntents();

    /**
     * Backs ServiceLocator.getResultNavigator, which returns this IdIntentFactory.
     */
    IdIntentFactory getIdIntents();

    BundleIntentFactory getBundleIntents();

    SubscriptionManager getSubscriptionManager();

    RecordViewer getRecordViewer();

    /**
     * Supplies the TripleArgIntentFactory; the StringIntentFactory comes from getWebIntents.
     */
    TripleArgIntentFactory getStringIntents();

    FragmentHost getActivityResults();

    ActivityHelper getActivityHelper(Activity currentActivity);

    /**
     * Backs ServiceLocator.isLoggedIn; isReady is a separate check.
     */
    boolean isInitialized();

    boolean isReady();

    /**
     * Shows the Fragment.
     */
    void showFragment(FragmentManager supportFragmentManager, Activity currentActivity, String u);

    /**
     * Requests the given permissions.
     */
    void requestPermissions(final Context context,
                            final ActivityResultLauncher activityResultLauncher,
                            final String[] permissions);

    void launchWithResult(Context context, ActivityResultLauncher launcher, OrderConditionArgs order);

    void finishActivity(Activity currentActivity);

    /**
     * On Login result
     */
    void onLoginResult(final LoginMode loginMode);

    /**
     * Gets the current activity.
     * 
     * @return the current activity
     */
    Activity getCurrentActivity();

    /**
     * Opens a url.
     * @param url The url
     */
    void openUrl(String url);

    /**
     * Gets the default activity class.
     *
     * @return default activity class
     */
    Class getDefaultActivityClass();

    /**
     * Sets the platform context.
     *
     * @param platformContext The platform context
     */
    void setPlatformContext(BaseTwsPlatform.PlatformContext platformContext);

    /**
     * Supplies the AppSession, which ServiceLocator exposes as getTradingNavigator.
     */
    AppSession getTradingNavigator();

    FyiDialogs getFyiService();

    ActivityOpener getPortfolioOpener();

    AppPlatform getPlatform();

    /** The application context. */
    default android.content.Context context() {
        final AppPlatform platform = getPlatform();
        return platform != null ? platform.getApplication() : null;
    }

    /**
     * Supplies the ActivityRouter, which ServiceLocator exposes as getActivityRouter.
     */
    ActivityRouter getLoginNavigator();

    /** The host context of the current session. */
    zenralio.shared.app.AppHostContext currentHost();

    /** False for demo and paper accounts. */
    boolean isPaidAccount();

    /** True when the app has its feedback screen. */
    boolean isFeedbackSupported();

    /** The contract details activity. */
    Class contractDetailsActivity();

    /** Opens the direct debit screens (see DirectDebitUtils). */
    DirectDebitNavigator getDirectDebitNavigator();

    /**
     * True when reading a resource before the resources are set up is an error (it then throws)
     * rather than an empty text.
     */
    default boolean isStrictMode() {
        return false;
    }
}
