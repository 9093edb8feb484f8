/*
 * Holds the installed AppServices in a static field and forwards nearly every static call to it,
 * so shared code reaches factories, navigators, the router, the platform and the session without
 * referencing the app's classes. setServices must run before any forwarding method, because those
 * dereference services directly and throw NullPointerException while it is null. hasServices,
 * isInitialized, hasFyi, screens, taxLotsNavigator, lotsNavigator, activityClasses and
 * exerciseRollNavigator do not touch services and work before installation. Several accessors
 * reach a differently named AppServices method, so go by each body, not its name.
 */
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
 * Service Locator
 * 
 * Static access to the installed {@link AppServices} implementation.
 */
public abstract class ServiceLocator {

    /** Opens the tax optimizer (portfolio tax lots) for a contract: (context, conid, title, company, trade exec id, account). */
    public interface PortfolioOpener {
        /**
         * The conid is a boxed Integer here, unlike the int of LotsNavigator; the method reference
         * assigned below must accept these six parameters in this order.
         */
        android.content.Intent createIntent(android.content.Context context, Integer conid, String title, String companyName, String tradeExecId, String accountAllocationId);
    }

    /**
     * Public and non-final, so it can be reassigned, for example with a lambda, and
     * taxLotsNavigator then hands out the new opener; by default it forwards to
     * TaxOptimizerWebAppActivity.getStartIntent.
     */
    public static PortfolioOpener portfolioOpener =
            zenralio.activity.melneno.restapiwebapp.taxlot.TaxOptimizerWebAppActivity::getStartIntent;

    /** Opens the tax lots of a contract: the tax optimizer (portfolioOpener). */
    public static PortfolioOpener taxLotsNavigator() {
        // Reads the field at call time, so a reassignment of portfolioOpener shows up in later
        // calls.
        return portfolioOpener;
    }

    /** Opens the open lots of a contract (the OPEN_LOTS web app). */
    public interface LotsNavigator {
        android.content.Intent createIntent(android.content.Context context, int conid);
    }

    /**
     * Each call builds a new lambda, and each invocation creates fresh WebAppParams holding only
     * the conid, so no state is shared between the intents it returns.
     */
    public static LotsNavigator lotsNavigator() {
        return (context, conid) -> {
            zenralio.shared.web.WebAppParams params = new zenralio.shared.web.WebAppParams();
            params.setConid(conid);
            // An explicit intent aimed at ViewLotsWebAppActivity; the params travel under the
            // "zenralio.activity.webapp.url.data" extra, the key the receiving screen has to read.
            return new android.content.Intent(context, zenralio.activity.melneno.restapiwebapp.viewlots.ViewLotsWebAppActivity.class)
                    .putExtra("zenralio.activity.webapp.url.data", params);
        };
    }

    /** The screens that shared code opens by class: the web-app page screen. */
    public interface ActivityClasses {
        Class<?> webAppActivity();
    }

    public static ActivityClasses activityClasses() {
        // Always answers WebAppActivity.class; a new lambda is returned on each call.
        return () -> zenralio.activity.melneno.restapiwebapp.WebAppActivity.class;
    }

    /** Opens the option exercise/roll list (of a contract). */
    public interface ExerciseRollNavigator {
        void start(android.app.Activity activity, String conidEx);
    }

    public static ExerciseRollNavigator exerciseRollNavigator() {
        // Starts the screen at once from the given activity instead of returning an intent, so
        // activity must be non-null; conidEx is passed unchanged under the
        // "zenralio.activity.conidExchange" extra.
        return (activity, conidEx) -> activity.startActivity(new android.content.Intent(activity, zenralio.activity.exercise.OptionExerciseListActivity.class)
                .putExtra("zenralio.activity.conidExchange", conidEx));
    }

    /**
     * Public and mutable, and null until setServices runs; every method that forwards to it throws
     * NullPointerException while it is null.
     */
    public static AppServices services;

    // ==================== Static Initialization ====================

    public static void setServices(AppServices impl) {
        // No null check and no guard against replacement: a second call swaps the implementation
        // for all later forwarding calls, and passing null returns the locator to its uninstalled
        // state.
        services = impl;
    }

    /** The installed services, for callers that ask them directly. */
    public static AppServices instance() {
        return services;
    }

    public static boolean hasServices() {
        return services != null;
    }

    // ==================== Static Methods ====================

    public static void initPlatform(BaseTwsPlatform.PlatformContext platformContext) {
        // Hands the context to the installed implementation, so it must follow setServices.
        services.setPlatformContext(platformContext);
    }
    
    /**
     * Gets the default activity class.
     *
     * @return default activity class
     */
    public static Class getDefaultActivityClass() {
        return services.getDefaultActivityClass();
    }

    // ==================== Interface Methods ====================
    public static IntentBuilder getBuilder() {
        // Backed by services.getIntentBuilder(); the AppServices getBuilder() result is what
        // getLoginNavigator returns instead.
        return services.getIntentBuilder();
    }
    
    public static Activity getCurrentActivity(){
        return services.getCurrentActivity();
    }

    // Short forms that callers use for the accessors above.
    public static Activity currentActivity() {
        return getCurrentActivity();
    }

    public static AppPlatform app() {
        // app() and platform() are both aliases of getPlatform().
        return getPlatform();
    }

    public static AppPlatform platform() {
        return getPlatform();
    }

    public static ActivityRouter config() {
        // config, fyiConfig, orderActivities and getPlatformRouter all return the same router that
        // getActivityRouter returns.
        return getActivityRouter();
    }

    public static void openUrl(String url) {
        services.openUrl(url);
    }

    public static ActivityNavigator getActivityNavigator(){
        return services.getActivityNavigator();
    }

    public static FeatureFlags getFeatureFlags(){
        return services.getFeatureFlags();
    }

    public static boolean isReady() {
        return services.isReady();
    }

    /** True once the app has installed its services. */
    public static boolean isInitialized() {
        // Same test as hasServices; neither method asks the implementation anything.
        return services != null;
    }

    public static boolean isLoggedIn(){
        // Unlike isInitialized in this class, this asks the installed implementation's
        // isInitialized(), so it needs services to be set.
        return services.isInitialized();
    }

    public static void showFragment(androidx.fragment.app.FragmentManager fm, Activity currentActivity, String url) {
        services.showFragment(fm, currentActivity, url);
    }

    /** The opener of the portfolio web app (tax lots). */
    public static ActivityOpener getPortfolioOpener() {
        return services.getPortfolioOpener();
    }

    public static ActivityOpener getOrdersSubscriptions(){
        // Returns the same ActivityOpener as getPortfolioOpener, taken from
        // services.getPortfolioOpener().
        return services.getPortfolioOpener();
    }

    public static MultiIntentFactory getMultiIntents(){
        return services.getMultiIntents();
    }

    /**
     * Answers the implementation's IdIntentFactory from getIdIntents; the ResultNavigator is
     * returned by getResultNavigatorInstance.
     */
    public static IdIntentFactory getResultNavigator(){
        return services.getIdIntents();
    }

    public static FragmentNavigator getFragmentNavigator(){
        return services.getFragmentNavigator();
    }

    public static PersistenceManager getPersistentStore(){
        return services.getPersistentStore();
    }

    public static PersistenceManager persistence() {
        return getPersistentStore();
    }

    public static LaunchpadProvider getMarketData(){
        return services.getMarketData();
    }

    public static void finishActivity(Activity currentActivity) {
        services.finishActivity(currentActivity);
    }

    public static void launchWithResult(Context context,
                                        androidx.activity.result.ActivityResultLauncher resultLauncher,
                                        OrderConditionArgs args) {
        services.launchWithResult(context, resultLauncher, args);
    }

    public static PortfolioNavigator getPortfolioNavigator() {
        return services.getPortfolioNavigator();
    }

    public static void onLoginResult(LoginMode mode) {
        services.onLoginResult(mode);
    }

    public static FullIntentFactory getFullIntents() {
        return services.getFullIntents();
    }


    public static AppPlatform getPlatform() {
        return services.getPlatform();
    }

    public static void requestPermissions(Context context,
                                          ActivityResultLauncher resultLauncher,
                                          String[] arrayResources) {
        services.requestPermissions(context, resultLauncher, arrayResources);
    }

    public static OptionsNavigator getOptionsNavigator() {
        return services.getOptionsNavigator();
    }

    public static ResultNavigator getResultNavigatorInstance() {
        return services.getResultNavigator();
    }

    /**
     * Returns the SimpleIntentFactory from services.getBuilder(); the ActivityRouter comes from
     * getActivityRouter.
     */
    public static SimpleIntentFactory getLoginNavigator() {
        return services.getBuilder();
    }

    public static AppSession getTradingNavigator() {
        return services.getTradingNavigator();
    }

    public static ActivityRouter getActivityRouter() {
        // The router is obtained from AppServices.getLoginNavigator().
        return services.getLoginNavigator();
    }

    public static WebIntentFactory getSsoIntents() {
        return services.getSsoIntents();
    }

    public static FragmentLauncher getFragmentLauncher() {
        return services.getFragmentLauncher();
    }

    /**
     * Returns the FYI dialogs service, the same object that fyiDialogs returns.
     */
    public static FyiDialogs getEventBus() {
        return services.getFyiService();
    }

    public static SubscriptionManager getSubscriptionManager(){
        return services.getSubscriptionManager();
    }

    /**
     * Passes the object to the services' cache; the result is not returned.
     */
    public static ResultHolder getCache(Object cacheObject){
        services.getCache(cacheObject);
        return null;
    }

    public static ActivityHelper getActivityHelper(Activity currentActivity){
        return services.getActivityHelper(currentActivity);
    }

    public static BundleIntentFactory getBundleIntents() {
        return services.getBundleIntents();
    }

    public static StringIntentFactory getStringIntents() {
        // Backed by services.getWebIntents(), while getTripleArgIntents is backed by
        // services.getStringIntents(); the names cross over.
        return services.getWebIntents();
    }

    public static SingleIntentFactory getSessionIntents() {
        return services.getSessionIntents();
    }

    public static TripleArgIntentFactory getTripleArgIntents() {
        return services.getStringIntents();
    }

    public static BottomSheetFactory getBottomSheetFactory() {
        // Backed by services.getConnectionFactory().
        return services.getConnectionFactory();
    }

    public static WebAppIntentFactory getAppOpener() {
        return services.getAppOpener();
    }

    public static RecordViewer getRecordViewer() {
        return services.getRecordViewer();
    }

    public static ExtendedIntentFactory getExtendedIntents() {
        return services.getExtendedIntents();
    }

    public static FragmentHost getActivityResults() {
        return services.getActivityResults();
    }

    /** True when the app has its FYI dialogs service. */
    public static boolean hasFyi() {
        // Checks services first, so before installation this returns false instead of throwing;
        // with services set it still returns false when the implementation has no FYI service.
        return services != null && services.getFyiService() != null;
    }

    public static FyiDialogs fyiDialogs() {
        return services.getFyiService();
    }

    /** The router, for callers that ask it for the FYI screens. */
    public static ActivityRouter fyiConfig() {
        return getActivityRouter();
    }

    /**
     * Created when the class loads and never replaced, independent of services, so screens() works
     * before setServices and the registry stays the same across a services swap.
     */
    private static final ScreenRegistry s_screens = new ScreenRegistry();

    /** The subscriptions of the screens that are open (order tickets register theirs). */
    public static ScreenRegistry screens() {
        return s_screens;
    }

    /** The router, for callers that ask it for the order screens. */
    public static ActivityRouter orderActivities() {
        return getActivityRouter();
    }

    /** The router, for callers that ask it for the launcher screen. */
    public static ActivityRouter getPlatformRouter() {
        return getActivityRouter();
    }

    public static DirectDebitNavigator directDebitNavigator() {
        return services.getDirectDebitNavigator();
    }
}
