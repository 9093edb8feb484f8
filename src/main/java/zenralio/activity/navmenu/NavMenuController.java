/*
 * Routes menu taps to screens and keeps the menu fresh. When `listening` is set, the constructor
 * subscribes to config, web-cache and settings changes, and always to either the summary or the
 * menu listener list; `uiRefresher` turns any of those signals into `refresh()` on the UI thread,
 * and `unregister` must mirror these subscriptions. A tapped row goes through
 * `startActivity(SectionRow)` and `startNavItem`, then through `handleExtras` or
 * `startActivityMayBeOrderly`. That last method picks a page switch, a fragment reuse, a
 * root-container launch, a section open, a reconfigure of the live page, or `startNavIntent`,
 * which collapses the activity stack unless the intent carries "no_collapse". Static helpers cover
 * back presses and exit.
 */
package zenralio.activity.navmenu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import zenralio.activity.base.BaseActivity;
import zenralio.activity.base.BaseActivityCallbacks;
import zenralio.activity.base.BaseSingleFragmentActivity;
import zenralio.activity.base.BackPressHandler;
import zenralio.activity.base.BoolStrategy;
import zenralio.activity.base.CollapseManager;
import zenralio.activity.base.NavigationNode;
import zenralio.activity.base.NavigationRootAware;
import zenralio.activity.base.PageActivity;
import zenralio.activity.base.Refreshable;
import zenralio.activity.converter.CloseCurrenciesActivity;
import zenralio.activity.converter.ConverterActivity;
import zenralio.activity.liveorders.OrdersTradesActivity;
import zenralio.activity.main.RootContainerActivity;
import zenralio.activity.selectcontract.QueryContractActivity;
import zenralio.app.R;
import zenralio.shared.activity.base.CollapseCallback;
import zenralio.shared.activity.base.RoRwSwitchLogic2;
import zenralio.shared.app.AppContext;
import zenralio.shared.app.AppHostContext;
import zenralio.shared.app.LogoutManager;
import zenralio.shared.fyi.NotificationMode;
import zenralio.shared.options.OptionsUtils;
import zenralio.shared.persistent.PersistentSettings;
import zenralio.shared.persistent.UserPersistentStorage;
import zenralio.shared.selectcontract.RedirectTarget;
import zenralio.shared.ui.component.UrlOpener;
import zenralio.shared.util.BaseUIUtil;
import zenralio.shared.util.SelectContractIntents;

import app.portfolio.ia.IaPortfolioUtils;

import appstate.AppStateHolder;

import strings.StringUtils;

import utils.ObjectFilter;

import contract.SecType;

import control.AppConfig;
import control.ControlEventListener;
import control.ControlStateListener;
import control.FeatureFlags;
import control.LogoffReason;

import app.feature.FeedbackHelper;

import accountdialog.ActivityLauncher;

import links.LinksDescriptor;

import pb.LinkTypes;

import menu.MenuListeners;

import navigation.NavigateAwayHost;

import app.ui.optionchain.OptionChainCellBinder;

import pages.PageSwitcher;

import app.android.DialogHelper;
import app.android.ServiceLocator;

import app.remote.CqeManager;

import app.resources.AndroidResources;

import app.bridge.SessionManager;

import ssoserver.AppSection;

import summary.SummaryListeners;

import utils.KeyboardUtils;
import utils.PrefixedLogger;

import melneno.WebAppCache;

import java.util.function.Predicate;

/**
 * Common stuff for handling nav menu
 */
public abstract class NavMenuController implements ControlStateListener, ControlEventListener, Refreshable, PlatformRegistry.Listener {

    /**
     * The prefix uses the runtime subclass's simple name, so each concrete controller logs under
     * its own name.
     */
    public final PrefixedLogger log = new PrefixedLogger(getClass().getSimpleName() + ": ");

    public final AppCompatActivity activity;
    /**
     * `unregister` reads this same field, so the three listener removals always match the
     * additions made in the constructor.
     */
    public final boolean listening;

    /**
     * UI refresher, runs the menu refresh on the UI thread
     */
    @SuppressWarnings("NullableProblems")
    public final Runnable uiRefresher = new Runnable() {
        @Override
        public void run() {
            //noinspection Convert2Lambda
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // `runOnUiThread` runs this at once when already on the UI thread and queues
                    // it otherwise, so `uiRefresher.run()` may be called from any thread.
                    refresh();
                }
            });
        }
    };

    public NavMenuController(AppCompatActivity activity, boolean listening) {
        this.activity = activity;
        this.listening = listening;
        if (listening) {
            AppConfig.instance().listeners().add(this);
            WebAppCache.addRefreshListener(uiRefresher);
            PersistentSettings.instance.addListener(this);
        }
        // This registration ignores `listening`. `unregister` reads the flag again, so it must
        // give the same answer then, or the removal goes to the other list.
        if (FeatureFlags.useAccountSummary()) {
            SummaryListeners.instance.add(this);
        } else {
            MenuListeners.add(this);
        }
    }

    /**
     * Empty lifecycle hooks that subclasses may override.
     */
    public void onPause() {
    }

    public void onResume() {
    }

    /**
     * Starts the activity, deferred to the host when it supports navigating away
     */
    public void startActivity(Class<?> cls, Intent intent) {
        // A host that supports navigating away gets the start as a callback and decides when to
        // run it. `startActivityLater` is that deferred body. `showMessage` and
        // `startActivity(SectionRow)` follow the same pattern.
        if (activity instanceof NavigateAwayHost) {
            ((NavigateAwayHost) activity).navigateAway(() -> startActivityLater(cls, intent));

        } else {
            startActivityMayBeOrderly(cls, null, intent);
        }
    }

    public final void startActivityLater(Class<?> cls, Intent intent) {
        startActivityMayBeOrderly(cls, null, intent);
    }

    public void showMessage(String url) {
        if (activity instanceof NavigateAwayHost) {
            ((NavigateAwayHost) activity).navigateAway(() -> showMessageNow(url));

        } else {
            UrlOpener.openUrl(activity, url);
        }
    }

    public final void showMessageNow(String url) {
        UrlOpener.openUrl(activity, url);
    }

    public void startActivity(SectionRow item) {
        if (activity instanceof NavigateAwayHost) {
            ((NavigateAwayHost) activity).navigateAway(() -> startNavItem(item));

        } else {
            startNavItem(item);
        }
    }

    public final void startNavItem(SectionRow item) {
        // Sources are checked in a fixed order: the row's own action, then intent extras, then
        // link type, then links descriptor, then the class, section or intent fallback. For
        // example, a row with both extras and a link type is handled by the extras.
        Runnable runnableMenuItem = item.action();
        if (runnableMenuItem != null) {
            runnableMenuItem.run();
        } else {
            LinksDescriptor linksDescription = item.linksDescriptor();
            LinkTypes linkTypes = item.linkType();
            Intent intent = item.intent();
            Bundle bundle = intent == null ? null : intent.getExtras();
            if (bundle != null) {
                // With this key, all extra handling waits until `RoRwSwitchLogic2` calls back. The
                // callback's context argument is not used.
                if (bundle.get("FULLAUTH_CUSTOM_NAV_EXTRA") != null) {
                    RoRwSwitchLogic2.startWithListener(activity, context ->
                            handleExtras(bundle, intent, item));
                } else {
                    handleExtras(bundle, intent, item);
                }
            } else if (linkTypes != null) {
                ActivityLauncher.openLink(activity, linkTypes);
            } else if (linksDescription != null) {
                KeyboardUtils.openLinks(linksDescription);
            } else {
                startActivityMayBeOrderly(item.targetClass(), item.section(), intent);
            }
        }
    }

    public void handleExtras(Bundle bundle, Intent intent, SectionRow item) {
        // The first matching key wins. Keys tested with `get() != null` count as absent when
        // mapped to null, while `containsKey` keys react to presence alone.
        if (bundle.get("UPGRADE") != null) {
            SessionManager.instance().startUpgrade();
        } else if (bundle.get("LOGOUT") != null) {
            // Shows managed dialog 3 for confirmation unless the session says to skip it.
            // Otherwise it logs out at once with the `REGULAR` reason.
            if (!SessionManager.instance().skipLogoutConfirmation())
                activity.showDialog(3);
            else
                LogoutManager.logout(LogoffReason.REGULAR);
        } else if (bundle.containsKey("BETA_VERSION_EXTRA")) {
            SessionManager.instance().openUrl("https://play.google.com/apps/testing/zenralio.app",
                    false);
            // The "BETA" feedback event is logged after the testing URL is handed to the session.
            FeedbackHelper.logFeedback("BETA");
        } else if (bundle.get("NOTIFICATION") != null) {
            startNotificationActivity(item.targetClass(), intent);
        } else if (bundle.get("FULLAUTH_EXTRA") != null) {
            // Unlike the custom-nav key above, the normal start path runs only inside the switch
            // callback.
            RoRwSwitchLogic2.startWithListener(activity, context ->
            {
                startActivityMayBeOrderly(item.targetClass(), item.section(), intent);
            });
        } else if (bundle.get("CONVERT_EXTRA") != null) {
            // Casts the host to `BaseActivity`, so this key only works from such a host; the same
            // holds for the feedback branch and `openCloseCurrencies`.
            ConverterActivity.startActivity((BaseActivity) activity, null);
        } else if (bundle.get("IBOT_FEEDBACK") != null) {
            FeedbackHelper.openFeedback(activity);
        } else if (bundle.get("BUY_ORDER_EXPANDABLE") != null) {
            openOrderEntry('B');
        } else if (bundle.get("SELL_ORDER_EXPANDABLE") != null) {
            openOrderEntry('S');
        } else if (bundle.get("BOOK_TRADER_EXPANDABLE") != null) {
            openAlraFen();
        } else if (bundle.get("OPTIONS_EXPANDABLE") != null) {
            openOptions();
        } else if (bundle.get("CLOSE_CURRENCIES_EXPANDABLE") != null) {
            openCloseCurrencies();
        } else if (bundle.containsKey("MANAGE_MY_ACCOUNT_EXTRA")) {
            Toast.makeText(activity, AndroidResources.getString(R.string.LOGIN_TO_CLIENT_PORTAL),
                    Toast.LENGTH_LONG).show();
        } else if (bundle.containsKey("PENDING_PORTAL_TASKS")) {
            // Does nothing when no portal notification is pending. The optional is read again for
            // the value, after the presence check.
            if (CqeManager.getSharedInstance().getPendingNotification().isPresent()){
              final  CqeManager sharedInstance = CqeManager.getSharedInstance();
                AppContext.instance().openPortalNotification(activity,
                        sharedInstance.getPendingNotification().get());
            }
        } else if (bundle.containsKey("INTERACTIVE_ADVISORS_ID")) {
            IaPortfolioUtils.openPortfolioHome(activity);
        } else if (bundle.containsKey("FEEDBACK")) {
            // The feedback-requested flag is stored before the feedback flow starts. The category
            // string depends on which listener mode is active.
            UserPersistentStorage.instance().setFeedbackRequested(true);
            String category = FeatureFlags.useAccountSummary() ? "Account Summary" : "Navigation Menu";
            ((BaseActivity) activity).getOrCreateFeedbackLogic().start(category);
        } else
            startActivityMayBeOrderly(item.targetClass(), item.section(), intent);
    }

    public final void startNotificationActivity(Class<?> cls, Intent intent) {
        AppHostContext appHostContext = ServiceLocator.instance().currentHost();
        // Example: an inactive app state yields `TWS_PUSH` whatever the host. An active state with
        // a host whose features lack Fyi yields `BULLETIN`. An active state with a null host, or
        // one that supports Fyi, yields `FYI`.
        String mode = (
                (!AppStateHolder.instance().isActive()) ?
                        NotificationMode.TWS_PUSH
                        : ((appHostContext != null && !appHostContext.session().features().supportsFyi())
                        ? NotificationMode.BULLETIN
                        : NotificationMode.FYI
                )).codeName();
        // This writes into the caller's intent, so the mode extra stays on that object.
        intent.putExtra("zenralio.fyi.notification_mode", mode);
        startActivityMayBeOrderly(cls, null, intent);
    }

    public final void openCloseCurrencies() {
        // "clspcsh" is passed through unchanged.
        CloseCurrenciesActivity.startActivity((BaseActivity) activity, "clspcsh");
    }

    private void openOrderEntry(char actionCh) {
        // 'B' or 'S' selects the order side, with a multiple-selection combo startup mode.
        Intent intent = SelectContractIntents.createOrderIntent(activity, actionCh,
                null, false, OptionsUtils.ComboWebAppStartupMode.MULTIPLE_SELECTION);
        // Only non-null matters to `startNavIntent`, so this intent starts directly without a
        // stack collapse.
        intent.putExtra("no_collapse", "true");
        startIntent(intent);
    }

    public final void openAlraFen() {
        // Six security types are offered, the default selection prefilters them, and the result is
        // redirected to `BOOK_TRADER` in single-selection mode.
        Intent intent = SelectContractIntents.createOrderEditIntent(activity, new String[]{SecType.STOCK.toString(),
                SecType.OPTION.toString(), SecType.FUTURE.toString(), SecType.FUTURE_OPTION.toString(),
                SecType.WARRANT.toString(), SecType.BOND.toString()},
                SecType.toFilterString(SecType.defaultSelection()), RedirectTarget.BOOK_TRADER,
                OptionsUtils.ComboWebAppStartupMode.SINGLE_SELECTION);
        intent.putExtra("no_collapse", "true");
        startIntent(intent);
    }

    public final void openOptions() {
        Intent intent = OptionChainCellBinder.createIntent(activity);
        intent.putExtra("no_collapse", "true");
        startIntent(intent);
    }

    public final void openRootFragment(Bundle bundle, Class<?> rootFragment) {
        Intent intent = new Intent(activity, RootContainerActivity.class);

        // The extras are copied before the fragment class is added, so a "no_collapse" entry in
        // them carries over, and "zenralio.root.fragment" always holds `rootFragment`.
        if (bundle != null)
            intent.putExtras(bundle);

        // A `Class` is `Serializable`, so it travels as a serializable extra.
        intent.putExtra("zenralio.root.fragment", rootFragment);
        startIntent(intent);
    }

    private void startIntent(Intent intent) {
        // Only explicit intents are logged, since an implicit intent has no component name.
        if (intent.getComponent() != null) {
            log.log("Nav Menu " + intent.getComponent().getClassName() + " clicked " + intent, true);
        }
        startNavIntent(activity, intent);
    }

    public static boolean shouldHandleIntent(Activity activity, Intent intent) {
        // This is the test the collapse callback uses to decide whether an activity on the stack
        // can take the intent.
        return canNavigateWithin(activity, intent);
    }

    public final void startActivityMayBeOrderly(Class<?> cls, AppSection addStartSection, Intent newIntent) {
        // Despite its name, `intent` holds the extras bundle, or null, that is passed on to page
        // switching and root-fragment launches.
        Bundle intent = newIntent == null ? null : newIntent.getExtras();
        // This is the activity `DialogHelper` reports, which can differ from the host, and the
        // reconfigure check runs against it.
        Activity activePageActivity = DialogHelper.getActivity();

        if (cls != null) {
            if (activity instanceof PageSwitcher)
                ((PageSwitcher) activity).switchPage(cls, intent);
            else if (activity instanceof BaseSingleFragmentActivity) {
                BaseActivityCallbacks f = (BaseActivityCallbacks) ((BaseSingleFragmentActivity) activity).fragment();
                // A different fragment class, or a current one that declines reconfiguring, leads
                // to a fresh root-container launch with the same extras.
                if (f == null
                        || !StringUtils.areEqual(cls, f.getClass())) {
                    openRootFragment(intent, cls);
                } else if (!((BaseSingleFragmentActivity) activity).reconfigureCurrentFragmentIfNeeded(intent)) {
                    openRootFragment(intent, cls);
                }
            } else {
                openRootFragment(intent, cls);
            }
        } else if (addStartSection != null) {
            // A section is used only when no target class is given.
            ActivityLauncher.openSection(activity, addStartSection);
        } else if (newIntent != null
                && newIntent.getComponent() != null
                && canNavigateWithin(activePageActivity, newIntent)) {
            // The intent names the page already showing, so a `PageActivity` reloads in place; any
            // other activity leaves the tap unhandled, with a log line.
            if (activePageActivity instanceof PageActivity) {
                ((PageActivity) activePageActivity).onReconfigure(newIntent);
            } else {
                log.log(newIntent.getComponent().getClassName() + " click ignored due to already opened", true);
            }
        } else if (newIntent != null) {
            // Reached when the intent has no component or cannot be handled by the current page.
            startIntent(newIntent);
        }
    }

    /**
     * Starts the intent directly when it asks for no collapse, otherwise collapses the stack first
     */
    public static void startNavIntent(Activity activity, Intent intent) {
        // Without "no_collapse", the stack is collapsed toward the blank nav-menu activity instead
        // of starting the intent here.
        if (intent.getStringExtra("no_collapse") == null) {
            final Intent nextIntent = intent;
            CollapseCallback collapseCallback = new CollapseCallback() {
                @Override
                public void onCollapseDone(Activity activity, boolean success) {
                    // if we not collapsed - then start activity here
                    if (!success && activity != null) {
                        // The intent is started here only when the collapse did not succeed and an
                        // activity is available. After a successful collapse, nothing is started
                        // from this callback.
                        BaseUIUtil.startActivityMaybeForResult(activity, nextIntent);
                    }
                }

                @Override
                public boolean shouldCollapse(Activity activity) {
                    // The root container is never chosen, even when its name would match.
                    return shouldHandleIntent(activity, intent) &&
                            !(activity instanceof RootContainerActivity);
                }
            };
            // The target is NavMenuBlankActivity, matched by its name (the same test as by class).
            CollapseManager.getInstance().collapseToCriteria(activity, new ObjectFilter() {
                @Override
                public boolean accept(Object object) {
                    return object != null && "zenralio.activity.navmenu.NavMenuBlankActivity".equals(object.getClass().getName());
                }
            }, collapseCallback);
        } else {
            BaseUIUtil.startActivityMaybeForResult(activity, intent);
        }
    }

    public void unregister() {
        if (listening) {
            AppConfig.instance().listeners().remove(this);
            WebAppCache.removeRefreshListener(uiRefresher);
            PersistentSettings.instance.removeListener(this);
        }
        if (FeatureFlags.useAccountSummary()) {
            SummaryListeners.instance.remove(this);
        } else {
            MenuListeners.remove(this);
        }
    }

    @Override
    public boolean shouldRetain() {
        // Always reports true.
        return true;
    }

    @Override
    public void onStateChanged(FeatureFlags key, boolean value) {
        // Only a flag turning true triggers a refresh. A flag turning false leaves the menu as it
        // is.
        if (value)
            uiRefresher.run();
    }

    @Override
    public void onEvent(String eventName, Object o) {
    }

    @Override
    public void onRefresh() {
        uiRefresher.run();
    }

    public static boolean handleBackPress(int KeyCode, Activity activity, NavigationDrawer drawer) {
        // A visible start drawer, then a visible end drawer, is closed first, and that consumes
        // the key whatever its code.
        if (drawer != null && drawer.drawerLayout().isDrawerVisible(Gravity.START)) {
            drawer.drawerLayout().closeDrawer(Gravity.START);
            return true;
        } else if (drawer != null && drawer.drawerLayout().isDrawerVisible(Gravity.END)) {
            drawer.drawerLayout().closeDrawer(Gravity.END);
            return true;
        } else if (KeyCode == KeyEvent.KEYCODE_BACK && isNavigationHost(activity) &&
                (!(activity instanceof BackPressHandler) || !((BackPressHandler) activity).backPressAction().evaluate((Predicate<BoolStrategy>) BoolStrategy::allows).isTrue())) {
            handleExit(activity, drawer);
            return true;
        } else
            return false;
    }

    public static void handleExit(Activity activity, NavigationDrawer drawer) {
        // With always-exit set, the app closes only when a drawer is present. With no drawer
        // nothing happens, yet `handleBackPress` still reports the key as consumed.
        boolean configAlwaysExit = PersistentSettings.instance.alwaysExit();
        if (configAlwaysExit) {
            if (drawer != null) {
                drawer.exitApp();
            }
        } else {
            // Without always-exit, managed dialog 98 is shown.
            activity.showDialog(98);
        }
    }

    public static boolean isNavigationHost(Object activity) {
        // Example: a `NavigationNode` that is not `NavigationRootAware` counts as a host, while
        // one that is counts only while `isNavigationRoot()` returns true.
        return activity instanceof NavigationNode && (!(activity instanceof NavigationRootAware)
                || ((NavigationRootAware) activity).isNavigationRoot());
    }

    public static String getBundleString(Bundle bundle, String key) {
        // `Bundle.getString` returns null for a missing key or a non-String value, so both read as
        // absent.
        return bundle != null ? bundle.getString(key) : null;
    }

    public static boolean canNavigateWithin(Activity activePageActivity, Intent newIntent) {
        // The page is reused only when the intent's component names the active activity, the
        // orders screen is not searching, and the full-auth state is unchanged.
        return (newIntent.getComponent() != null
                && CollapseManager.isActivityNamed(activePageActivity,
                newIntent.getComponent().getClassName())
                && !isOrdersSearching(activePageActivity)
                && !isFullAuthSwitch(activePageActivity, newIntent));
    }

    public static boolean isFullAuthSwitch(Activity activePageActivity, Intent newIntent) {
        // XOR of two different tests: the current page needs any String value under
        // "FULLAUTH_EXTRA", while the new intent needs exactly "FULLAUTH_EXTRA". Example: the
        // current page was opened with that extra and the new intent lacks it, so this returns
        // true and the page is not reused.
        return (activePageActivity instanceof QueryContractActivity
                && (getBundleString(activePageActivity.getIntent()
        .getExtras(), "FULLAUTH_EXTRA") != null
                ^ "FULLAUTH_EXTRA".equals(getBundleString(newIntent.getExtras(),
                "FULLAUTH_EXTRA"))));
    }

    public static boolean isOrdersSearching(Activity activePageActivity) {
        // Only an `OrdersTradesActivity` in search mode counts. Any other activity, or null,
        // yields false.
        boolean searching = false;
        if (activePageActivity instanceof OrdersTradesActivity) {
            OrdersTradesActivity activity = (OrdersTradesActivity) activePageActivity;
            if (activity.isInSearchMode())
                searching = true;
        }
        return searching;
    }
}
