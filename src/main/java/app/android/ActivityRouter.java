package app.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import zenralio.shared.web.WebAppParams;

/**
 * Activity Router Interface
 * 
 * Supplies the activity classes and intents used for navigation,
 * so callers do not reference the Activity classes directly.
 */
public interface ActivityRouter {

    /**
     * Each getter returns a raw Class for an activity to launch, so callers can build intents
     * without importing the activity classes themselves.
     */
    Class getMainActivity();

    Class getSplashActivity();

    Class getLoginActivity();

    Class getLockActivity();

    Class getHomeActivity();

    Class getMenuActivity();

    Class getOrdersActivity();

    Class getSummaryActivity();

    Class getOverviewActivity();

    Class getAccountActivity();

    Class getPositionsActivity();

    Class getWatchlistActivity();

    Class getQuoteActivity();

    Class getHistoryActivity();

    Class getFilterActivity();

    Class getSortActivity();

    Class getSearchActivity();

    Class getChartActivity();

    /**
     * The contract details screen. The forecast (event contract) layout that the contract opener
     * asks for and the new layout that the trading helpers ask for are both served by the
     * details activity.
     */
    default Class getContractDetailsActivity(boolean forecastLayout) {
        return getDetailActivity();
    }

    default Class getContractDetailsActivityClass(boolean newLayout) {
        return getContractDetailsActivity(newLayout);
    }

    /** The contract details activity (the default layout). */
    default Class getContractDetailsActivityClass() {
        return getDetailActivity();
    }

    Class getScannerActivity();

    Class getGraphActivity();

    Class getTableActivity();

    Class getDetailActivity();

    Class getTransferActivity();

    Class getStatementActivity();

    Class getDepositActivity();

    Class getWithdrawActivity();

    Class getCreateActivity();

    Class getEditActivity();

    Class getNewsActivity();

    Class getCalendarActivity();

    Class getReportActivity();

    Class getLegalActivity();

    Class getPrivacyActivity();

    Class getAboutActivity();

    Class getSupportActivity();

    Class getHelpActivity();

    Class getSettingsActivity();

    Class getNotificationActivity();

    Class getSecurityActivity();

    Class getThemeActivity();

    Class getLanguageActivity();

    /**
     * Returned as an activity class like the others, for use as an intent target.
     */
    Class getConnectionDialogActivity();

    Class getImportActivity();

    Class getExportActivity();

    Class getMessageActivity();

    Class getFeedbackActivity();

    Class getChatActivity();

    Class getAlertsActivity();

    Class getAlertListActivity();

    Class getAdminActivity();

    Class getDebugActivity();

    Class getWaitActivity();

    /**
     * Gets the default activity class.
     *
     * @return the activity class for {@code getActivityClass(false)}
     */
    default Class getDefaultActivity() {
        // This is always the non-alternate class. The default adds no logic of its own, so
        // changing what getActivityClass(false) returns changes this result too.
        return getActivityClass(false);
    }

    /**
     * Gets the configured activity class.
     *
     * @param useAlternate selects the alternate activity class
     * @return configured activity class
     */
    Class getActivityClass(boolean useAlternate);

    /** The activity of the orders and trades screen (OrdersTradesIntentBuilder's target). */
    Class ordersTradesActivityClass();

    /** The orders and trades page, for a root container that shows it in place. */
    Class<? extends androidx.fragment.app.Fragment> ordersTradesPage();

    /** The home page, for a root container that shows it in place. */
    Class<? extends androidx.fragment.app.Fragment> homePage();

    /** The sign-up screen. */
    Class signUpActivityClass();

    /** The watchlist page of the root container (the "zenralio.root.fragment" extra). */
    Class watchlistRootFragment();

    /** The page the root container opens with when a flow returns to it. */
    Class rootFragmentType();

    /** The screen that picks the holding to swap. */
    Class swapSearchActivity();

    /** The contract search that picks the swap's target. */
    Class targetSearchActivity();

    /** The screen shown once an order is placed. */
    Class orderDoneActivity();

    /** The screen that edits a child order of a one-cancels-another group. */
    Class ocaChildOrderActivity();

    /** The post-trade screen. */
    Class getPostTradeActivityClass();

    /** The allocation editor screen's intent (AllocationLaunch); null when the app has no such screen. */
    Intent allocationIntent(Context context);

    /** The allocation templates screen's intent (AllocationLaunch); null when the app has no such screen. */
    Intent allocationTemplatesIntent(Context context);

    /** The order entry screen (callers' short form of getOrdersActivity()). */
    default Class orderEditActivityClass() {
        return getOrdersActivity();
    }

    /** The FYI (notifications) screen. */
    default Class fyiActivityClass() {
        return getNotificationActivity();
    }

    /** The screen that shows one FYI; the notifications screen shows it too. */
    default Class fyiDetailsActivityClass() {
        return getNotificationActivity();
    }

    /** The launcher screen (callers' short form of launchActivityClass()). */
    default Class getLauncherClass() {
        return launchActivityClass();
    }

    /** The activity the app launches with (callers' short form). */
    default Class launchActivityClass() {
        return getSplashActivity();
    }

    /**
     * Creates an intent for opening the main activity.
     *
     * @param context application or activity context
     * @return intent for main activity
     */
    Intent createMainIntent(Context context);

    /**
     * Creates an intent for opening a web view activity.
     *
     * @param context context for launching
     * @param params web app parameters
     * @return intent for web view activity
     */
    Intent createWebIntent(Context context, WebAppParams params);

    /**
     * Creates an intent for a URI.
     *
     * @param context context for launching
     * @param uri deep link URI
     * @return intent for handling the URI
     */
    Intent createDeepLinkIntent(Context context, Uri uri);

    /**
     * Creates an intent for a URI from an activity.
     *
     * @param activity activity for launching
     * @param uri the URI
     * @return intent for handling the URI
     */
    Intent createViewIntent(Activity activity, Uri uri);

    /**
     * Creates an intent for opening an order placement screen.
     *
     * @param context context for launching
     * @param symbol the symbol to place order for
     * @param action the order action
     * @param quantity the order quantity
     * @param side the order side
     * @return intent for order activity
     */
    Intent createOrderIntent(Context context, String symbol, String action, String quantity, String side);

    /**
     * Creates an intent for opening the about screen.
     *
     * @param context context for launching
     * @return intent for about activity
     */
    Intent createAboutIntent(Context context);

    /**
     * Creates an intent for opening the help screen.
     *
     * @param context context for launching
     * @return intent for help activity
     */
    Intent createHelpIntent(Context context);
}
