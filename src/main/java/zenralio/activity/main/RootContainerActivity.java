/*
 * Hosts a single root fragment, chosen from the launching intent, and hands most host callbacks to
 * it first: back press, key events, nav menu clicks, bulletins, FYIs, search and snackbar actions
 * fall back to the base activity only when the fragment declines. It also manages the bottom
 * navigation controller. Content changes create the controller, resume and fragment registration
 * refresh it, and destroy or a disabled feature release it. Listeners for accounts and recurring
 * investments follow onResumeGuarded and onPause. A local broadcast receiver that switches to the
 * home page lives from onCreateGuarded to onDestroyGuarded. A requested portfolio page can wait in
 * a field until the next fragment attaches, and two intro tooltips, the quick tour and the account
 * menu introduction, are shown and dismissed around fragment and drawer changes.
 */
package zenralio.activity.main;

import account.Account;
import account.AccountListener;
import account.AccountListenerAdapter;
import account.RecInvestmentListener;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import zenralio.activity.base.BaseActivity;
import zenralio.activity.base.BaseActivityCallbacks;
import zenralio.activity.base.BaseActivityLogic;
import zenralio.activity.base.BaseFragmentActivity;
import zenralio.activity.base.BaseSingleFragmentActivity;
import zenralio.activity.base.BackPressHandler;
import zenralio.activity.base.Describable;
import zenralio.activity.base.DefaultActivityLogic;
import zenralio.activity.base.NavigationRootAware;
import zenralio.activity.base.Refreshable;
import zenralio.activity.crypto.IHomePageNavigationActivity;
import zenralio.activity.homepage.HomepageFragment;
import zenralio.activity.navmenu.NavMenuAdapter;
import zenralio.activity.navmenu.NavMenuController;
import zenralio.activity.navmenu.NavigationDrawer;
import zenralio.activity.portfolio.PortfolioContainerFragment;
import zenralio.activity.portfolio.PortfolioPageNames;
import zenralio.activity.portfolio.PortfolioPageSwitcher;
import zenralio.activity.quotes.QuotesFragment;
import zenralio.activity.melneno.WebDrivenFragment;
import zenralio.activity.melneno.restapiwebapp.common.BaseContainerForWebAppWithAccountSelector;
import zenralio.activity.melneno.restapiwebapp.lens.LensStatesManager;
import zenralio.app.R;
import zenralio.app.TwsApp;
import zenralio.impact.quotes.ImpactQuotesFragment;
import zenralio.impact.userapplstatus.UserApplicationStateBottomSheet;
import zenralio.impact.userapplstatus.UserApplicationStateManager;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.activity.configmenu.ConfigMenuItems;
import zenralio.shared.activity.configmenu.PageConfigContext;
import zenralio.shared.app.BaseTwsPlatform;
import zenralio.shared.bulletin.BulletinsMessageHandler;
import zenralio.shared.orderstrades.OrdersTradesPageType;
import zenralio.shared.persistent.AppSettings;
import zenralio.shared.persistent.PersistentSettings;
import zenralio.shared.persistent.UserPersistentStorage;
import zenralio.shared.recurringinvestment.RecurringInvestmentManager;
import zenralio.shared.ui.BaseTooltipWindow;
import zenralio.shared.ui.QuickTourTooltipWindow;
import zenralio.shared.ui.TwsToolbar;
import zenralio.shared.ui.tooltip.Tooltip;
import zenralio.shared.ui.tooltip.TooltipFactory;
import zenralio.shared.ui.tooltip.TooltipType;
import zenralio.shared.util.BaseUIUtil;
import zenralio.shared.util.NotificationUtil;

import ui.BottomSheetContent;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import control.AppConfig;
import control.ControlManager;
import control.FeatureFlags;

import app.sso.CqeSheetHelper;

import description.ActivityDescription;

import events.ActivityEvents;

import app.impact.ImpactActivityFeature;

import impactnav.ImpactNavMenuAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import linkregistry.LinkRegistry;

import pb.LinkCallback;
import pb.LinkTypes;

import app.android.ServiceLocator;

import navigation.NavigateAwayHost;

import ordersubmit.OrderSubmitHost;

import quotemodel.IQuotesAdapter;
import quotemodel.PageTracker;
import quotemodel.QuotesAdapterHolder;
import zenralio.activity.quotes.QuotesSubscription;

import app.resources.AndroidResources;

import app.bridge.SessionManager;
import app.bridge.SubscriptionManager;

import app.remote.CqeTask;

import app.orders.ui2.TradeLaunchpadListener;

import utils.Logger;
import utils.OptionalValue;

/**
 * This class is a sort of a container for other fragments.
 *
 */
public class RootContainerActivity extends BaseSingleFragmentActivity<RootContainerActivity.RootFragment> implements
        NavigationRootAware, Describable, TradeLaunchpadListener, BackPressHandler, NavigateAwayHost,
        QuotesAdapterHolder, BaseTooltipWindow.ImpactTooltipListener, IHomePageNavigationActivity,
        PortfolioPageSwitcher, OrderSubmitHost, TwsToolbar.NavDrawableListener {
    /**
     * Controller for the bottom navigation; null until created by createBottomNavigationAdapter
     * and again after destroyBottomNavigation, which unregisters it before dropping it. Every use
     * checks for null.
     */
    private NavMenuController m_bottomNavigationAdapter;
    /**
     * Container and menu view are looked up from the current content view in
     * initializeBottomNavMenu; the container is the view that is shown or hidden as the feature
     * flag changes.
     */
    private FrameLayout m_bottomNavigationContainer;
    private BottomNavigationView m_bottomNavigationView;
    /**
     * Quick tour window, created by showImpactTooltip or rebuilt from saved state; while it is
     * showing, allowToShowBottomSheet holds back CqeTask sheets.
     */
    private QuickTourTooltipWindow m_introLayer;

    /**
     * Once set, the field is not cleared in this class, so tryShowAccMenuIntroTooltip creates at
     * most one account menu tooltip per activity instance.
     */
    private Tooltip m_accMenuIntroTooltip = null;

    /**
     * Registered only when Impact is enabled (onResumeGuarded) and removed in onPause; an account
     * change rebuilds the toolbar header from the current fragment.
     */
    private final AccountListener m_accountListener = new AccountListenerAdapter() {
        @Override
        public void onAccountChanged() {
            setupHeader();
        }
    };

    /**
     * The drawer is looked up when the callback fires and is refreshed through
     * BaseTwsPlatform.post; with no drawer nothing happens.
     */
    private final RecInvestmentListener m_recInvListener = new RecInvestmentListener() {
        @Override
        public void onRecInvestmentChanged() {
            final NavigationDrawer navigationDrawer = baseLogic().getNavigationDrawer();
            if (navigationDrawer != null) {
                BaseTwsPlatform.post(() -> navigationDrawer.refresh());
            }
        }
    };

    // If not null, the attached portfolio fragment is switched to this page.
    private PortfolioPageNames m_needToSwitchToPortfolioPage;

    /**
     * Wraps the drawer refresh in runOnUiThread, so the link callbacks registered in
     * onResumeGuarded can run it from any thread; a missing drawer is skipped.
     */
    private final Runnable m_navigationDrawerUpdater = () -> runOnUiThread(() -> {
        final NavigationDrawer navigationDrawer = navigationDrawer();
        if (navigationDrawer != null) {
            navigationDrawer.refresh();
        }
    });

    /**
     * Both setContentView overloads re-run bottom navigation setup after the base call, so the
     * views of the new content are the ones the controller binds to.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        setAndRefreshBottomNavigation();
    }

    /**
     * The extra "zenralio.root.fragment" must hold a Fragment class that implements
     * RootFragment and has a public no-arg constructor. A missing extra or a failed newInstance
     * falls back to the default quotes fragment. A class that is not a RootFragment fails at the
     * cast below, outside the try. All intent extras become the fragment's arguments.
     */
    @Override
    public RootFragment createFragment() {
        final Intent intent = getIntent();
        @SuppressWarnings("unchecked")
        final var clazz = (Class<? extends Fragment>) intent.getSerializableExtra("zenralio.root.fragment");
        Fragment frag;
        try {
            frag = clazz.newInstance();
        } catch (Exception e) {
            Logger.error("Error creating new Fragment " + clazz + ": " + e, e);
            frag = createDefaultFragment();
        }
        // The fallback fragment goes through the same setArguments call, so the default quotes
        // fragment also receives the intent extras.
        frag.setArguments(intent.getExtras());
        return (RootFragment) frag;
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        setAndRefreshBottomNavigation();
    }

    /**
     * Returns bottom navigation menu
     *
     * @return bottom navigation menu
     */
    public NavMenuController getBottomNavigationMenu() {
        // May be null; callers such as ActivityInterface and refreshBottomNavigationItems check it
        // before use.
        return m_bottomNavigationAdapter;
    }

    /**
     * Refreshes separate handler for new Content bottom navigation menu.
     */
    public void refreshBottomNavMenu() {
        // With the feature on, a controller is created lazily, only when none exists and both
        // views were found; an existing one is kept. With the feature off, the controller is
        // released and the container hidden.
        if (isFeatureBottomNavMenu()) {
            if (m_bottomNavigationAdapter == null && m_bottomNavigationContainer != null && m_bottomNavigationView != null) {
                m_bottomNavigationContainer.setVisibility(View.VISIBLE);
                m_bottomNavigationAdapter = createBottomNavigationAdapter(m_bottomNavigationView);
            }
        } else {
            destroyBottomNavigation();

            if (m_bottomNavigationView != null) {
                m_bottomNavigationContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void refreshBottomNavMenuIfNeeded() {
        // The base refresh runs first, then the existing controller refreshes its own items; no
        // controller is created here.
        super.refreshBottomNavMenuIfNeeded();

        if (m_bottomNavigationAdapter != null) {
            m_bottomNavigationAdapter.refresh();
        }
    }

    /**
     * Blocks a sheet only when the quick tour is showing and the sheet is a CqeTask; e.g. tour
     * showing plus a CqeTask gives false, tour showing plus any other content gives true, no tour
     * gives true.
     */
    @Override
    public boolean allowToShowBottomSheet(BottomSheetContent content) {
        //give preference to features tour, if showing
        return m_introLayer == null || !m_introLayer.isShowing() || !(content instanceof CqeTask);
    }

    /**
     * The Impact flag picks the controller class; both receive this activity as their host.
     */
    private NavMenuController createBottomNavigationAdapter(View root) {
        return FeatureFlags.isImpactEnabled() ? new ImpactNavMenuAdapter(root, this) : new NavMenuAdapter(root, this);
    }

    @Override
    public boolean allowFeatureIntro() {
        return true;
    }

    @Override
    public boolean allowShowNavMenu() {
        return true;
    }

    /**
     * Only web-driven fragments supply a back action: a WebDrivenFragment gives its own, a web app
     * container gives its child's, and any other fragment yields an empty value.
     */
    @Override
    public OptionalValue backPressAction() {
        final RootFragment fragment = fragment();

        if (fragment instanceof WebDrivenFragment) {
            return ((WebDrivenFragment) fragment).backPressAction();
        } else if (fragment instanceof BaseContainerForWebAppWithAccountSelector) {
            return ((BaseContainerForWebAppWithAccountSelector) fragment).getChildBackPressAction();
        } else {
            return OptionalValue.empty();
        }
    }

    @Override
    public boolean canProvideQuotes() {
        // True exactly when the quote calls below (getIQuotesAdapter, pageTracker,
        // quotesSubscription) forward to the fragment instead of logging and returning null.
        return fragment() instanceof QuotesAdapterHolder;
    }

    @Override
    public void clearToolbarToolViews() {
        super.clearToolbarToolViews();

        // Resetting to the default drawable goes through this class's setNavigationType, which
        // also re-evaluates the bottom navigation.
        setNavigationType(TwsToolbar.getDefaultNavDrawable());
    }

    @Override
    public List<PageConfigContext> configItemsList() {
        // A missing fragment and a fragment returning null both end in a new empty list, so
        // callers never get null.
        List<PageConfigContext> configs = fragment() != null ? fragment().configItemsList() : null;
        return configs == null ? new ArrayList<>() : configs;
    }

    @Override
    public boolean configItemsPresent() {
        RootFragment rootFragment = fragment();

        if (rootFragment != null) {
            return rootFragment.configItemsPresent();
        } else {
            return false;
        }
    }

    @Override
    public BaseActivityLogic.ActivityHost createActivityInterface() {
        // Each call builds a fresh ActivityInterface bound to this activity.
        return new ActivityInterface(this);
    }

    @Override
    public BaseActivityLogic createBaseActivityLogic(BaseActivityLogic.ActivityHost activityInterface) {
        // Both branches override the same two hooks the same way: the import dialog question goes
        // to the fragment, and an event's normal handling is skipped whenever the user application
        // bottom sheet is shown instead.
        return FeatureFlags.isImpactEnabled() ?
                new ImpactActivityFeature(activityInterface) {
                    @Override
                    public boolean onImportDialogNeeded() {
                        return RootContainerActivity.this.displayImportDialog();
                    }

                    @Override
                    public void handleEvent(ActivityEvents.Event event) {
                        if (!RootContainerActivity.this.showUserApplicationBottomSheet()) {
                            super.handleEvent(event);
                        }
                    }
                }
                : new DefaultActivityLogic(activityInterface) {
            @Override
            public boolean onImportDialogNeeded() {
                return RootContainerActivity.this.displayImportDialog();
            }

            @Override
            public void handleEvent(ActivityEvents.Event event) {
                if (!RootContainerActivity.this.showUserApplicationBottomSheet()) {
                    super.handleEvent(event);
                }
            }
        };
    }

    @Override
    public BaseSubscription.SubscriptionKey createSubscriptionKey() {
        // Every instance uses the shared root container subscription key.
        return SubscriptionManager.rootContainerKey;
    }

    @Override
    public int customTitleLayoutId() {
        // Impact with feedback enabled uses the feedback title layout, Impact without feedback the
        // nofeedback variant, and otherwise the classic root container layout.
        if (FeatureFlags.isImpactEnabled()) {
            return AppConfig.instance().getUiConfig().isFeedbackEnabled() ? R.layout.impact_window_title_root_container
                    : R.layout.impact_window_title_root_container_nofeedback;
        } else {
            return R.layout.window_title_root_container;
        }
    }

    @Override
    public ActivityDescription description() {
        return new ActivityDescription(RootContainerActivity.class);
    }

    @Override
    public boolean enableImpactTradeLaunchpad() {
        // Both must agree; the fragment is asked only when the base returns true.
        return super.enableImpactTradeLaunchpad() && fragment().enableImpactTradeLaunchpad();
    }

    @Override
    public void finishedOnIncorrectStartup() {
        // Without a fragment the startup failure notice is dropped.
        if (fragment() != null) {
            fragment().finishedOnIncorrectStartup();
        }
    }

    @Override
    public IQuotesAdapter getIQuotesAdapter() {
        // Forwards only when the fragment holds quotes; any other fragment logs a warning and
        // yields null.
        if (fragment() instanceof QuotesAdapterHolder) {
            return ((QuotesAdapterHolder) fragment()).getIQuotesAdapter();
        } else {
            Logger.warn("IQuotesSubscription cannot be returned, because fragment is not IQuotesProvider");

            return null;
        }
    }

    @Override
    public boolean isNavigationRoot() {
        // Before any fragment exists the activity counts as a navigation root.
        return fragment() == null || fragment().isNavigationRoot();
    }

    /**
     * The fragment gets first say: when it returns false the runnable runs at once here; when it
     * returns true, running the runnable is left to the fragment.
     */
    @Override
    public void navigateAway(final Runnable navigateAway) {
        @SuppressWarnings("SimplifyBooleanReturn")
        final boolean navigationHandledHere = fragment().navigateAway(navigateAway);

        if (!navigationHandledHere) {
            navigateAway.run();
        }
    }

    /**
     * Base logic and the trade launchpad button are updated only once a root fragment exists; the
     * pending portfolio page is handled for any attached fragment.
     */
    @Override
    public void onAttachFragment(Fragment f) {
        super.onAttachFragment(f);

        if (fragment() != null) {
            if (baseLogic() != null) {
                baseLogic().onFragmentAttached();
            }

            invalidateTradeLaunchpadFAB();
        }

        // A pending portfolio page is written into the arguments of the next attached
        // PortfolioPageSwitcher under "zenralio.activity.tabbed.page.name", keeping any
        // arguments already there.
        if (m_needToSwitchToPortfolioPage != null && f instanceof PortfolioPageSwitcher) {
            Bundle arguments = f.getArguments();
            if (arguments == null) {
                arguments = new Bundle();
            }
            arguments.putString("zenralio.activity.tabbed.page.name", m_needToSwitchToPortfolioPage.symbol());
            f.setArguments(arguments);
        }

        // Cleared after every attach, matched or not, so a pending page applies only if the very
        // next attached fragment is a PortfolioPageSwitcher.
        m_needToSwitchToPortfolioPage = null;
    }

    @Override
    public void onBackPressed() {
        // The fragment sees the back press first; the base handles it only when the fragment
        // returns false.
        if (!fragment().onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onBulletinsUpdated(BulletinsMessageHandler handler) {
        // Same first-refusal pattern as onBackPressed: base bulletin handling runs only when the
        // fragment declines.
        if (!fragment().onBulletinsUpdated(handler)) {
            super.onBulletinsUpdated(handler);
        }
    }

    @Override
    public void onCreateGuarded(Bundle bundle) {
        // Chosen before super.onCreateGuarded runs: Impact gets the IMPACT container, otherwise a
        // coordinator layout.
        setRootContainerType(FeatureFlags.isImpactEnabled() ?
                BaseActivity.ContainerType.IMPACT : BaseActivity.ContainerType.COORDINATOR_LAYOUT);

        super.onCreateGuarded(bundle);
        final Account currentAccount = AppConfig.instance().getCurrentAccount();

        // The Impact settings screen opens at startup only when all hold: the Lens first-time-user
        // flag is not set, an account exists, onboarding is complete, Lens is enabled, and either
        // feedback is off or the account's Lens state allows it. The flag is then set.
        if (!LensStatesManager.getInstance().isFirstTimeUser()
                && null != currentAccount
                && AppConfig.instance().isOnboardingComplete() && FeatureFlags.isLensEnabled()
                && (!AppConfig.instance().getUiConfig().isFeedbackEnabled() || LensStatesManager.getInstance().getState(currentAccount.accountId()).allowedToShowSettingOnStartup())) {
            final Intent intent = createImpactSettingIntentForFirsTimeUser(this);
            startActivity(intent);
            LensStatesManager.getInstance().setFirstTimeUserShown(true);
        }

        if (FeatureFlags.isImpactEnabled()) {
            BaseUIUtil.setCompanyName((TextView) findViewById(R.id.watermark_text));
        }

        // Asked only on a fresh start (no saved state), not on recreation, and only on Android 13
        // or later, where posting notifications needs a runtime permission.
        if (bundle == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            NotificationUtil.requestPermission(this);
        }

        final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(TwsApp.getInstance());
        // Registered on the application-wide LocalBroadcastManager; onDestroyGuarded unregisters
        // it from the same manager. The receiver field is initialized with the instance, so it
        // already exists here.
        broadcastManager.registerReceiver(m_commonBroadcastReceiver, new IntentFilter("zenralio.shared.action.switch_homepage"));

        final TwsToolbar toolbar = getTwsToolbar();
        if (toolbar != null) {
            // Toolbar drawable changes come back through onNavDrawableChanged, which can dismiss
            // the account menu tooltip.
            toolbar.setNavDrawableListener(this);
        }

        final NavigationDrawer drawer = navigationDrawer();
        if (drawer != null) {
            // Only the open event is used: opening the drawer dismisses the account menu intro
            // tooltip.
            drawer.addDrawerListener(new DrawerLayout.DrawerListener() {
                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {
                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    dismissAccMenuIntroToolTipIfShowing();
                }

                @Override
                public void onDrawerClosed(View drawerView) {
                }

                @Override
                public void onDrawerStateChanged(int newState) {
                }
            });
        }

        // The container's visibility follows the bottom navigation feature flag.
        BaseUIUtil.setVisibleOrGone(findViewById(R.id.bottomNavigationContainer), isFeatureBottomNavMenu());
    }

    @Override
    public void onDestroyGuarded() {
        // The receiver and the bottom navigation controller are released before the base teardown
        // runs.
        final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(TwsApp.getInstance());
        broadcastManager.unregisterReceiver(m_commonBroadcastReceiver);
        destroyBottomNavigation();
        super.onDestroyGuarded();
    }

    @Override
    public void onFragmentChanged(Boolean hasFragment) {
        super.onFragmentChanged(hasFragment);

        // hasFragment is boxed; null and false both skip the tooltip and CQE steps.
        if (hasFragment != null && hasFragment) {
            dismissAccMenuIntroToolTipIfShowing();
            // Dismissing first and then retrying re-creates nothing when a tooltip was already
            // made, because tryShowAccMenuIntroTooltip returns early once its field is set.
            tryShowAccMenuIntroTooltip();

            if (canShowNavigationCes()) {
                CqeSheetHelper.INSTANCE.show(getSupportFragmentManager());
            }
        }
    }

    @Override
    public void onFragmentResumed(BaseActivityCallbacks fragment) {
        final RootFragment currentFragment = fragment();

        // Only the resume of the current root fragment updates privacy mode, the toolbar and the
        // saved last fragment; other fragments resuming are ignored.
        if (fragment == currentFragment) {
            boolean privacyOn = PersistentSettings.instance.isPrivacyModeEnabled();
            // With privacy mode off, false is passed. With it on, a RootFragment's own toggle
            // setting is passed; e.g. privacy on and isPrivacyModeToggleEnabled false gives false.
            setupPrivacyMode(privacyOn ? (fragment instanceof RootFragment ? ((RootFragment) fragment).isPrivacyModeToggleEnabled() : true) : privacyOn);
            refreshToolbar();
            saveLastActiveFragment(currentFragment);
        }
    }

    @Override
    public void onFyisUpdated() {
        // Base FYI handling runs only when the fragment declines.
        if (!fragment().onFyisUpdated()) {
            super.onFyisUpdated();
        }
    }

    /**
     * The || short-circuits: when the fragment consumes the key, the base handler is not called.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //noinspection SimplifyBooleanReturn
        return fragment().onKeyDown(keyCode, event) ||
                super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNavDrawableChanged(TwsToolbar.NavDefaultDrawable navDrawable) {
        // ACCOUNT and HAMBURGER_ACC keep the tooltip; any other drawable dismisses it.
        if (navDrawable != TwsToolbar.NavDefaultDrawable.ACCOUNT && navDrawable != TwsToolbar.NavDefaultDrawable.HAMBURGER_ACC) {
            dismissAccMenuIntroToolTipIfShowing();
        }
    }

    @Override
    public void onNavMenuClick(View v) {
        final Boolean accepted = fragment().onNavMenuClick(v);
        // Null counts as accepted; only an explicit FALSE, which is RootFragment's default, lets
        // the base handle the click.
        if (accepted == null || accepted) {
            //accepted means it was processed, not will be processed later. nothing to do here
        } else {
            //call super if fragment has not accepted the nav click
            super.onNavMenuClick(v);
        }
    }

    @Override
    public void onNoPaperAccountDisclaimerDialogNeeded(BaseActivityLogic logic) {
        Logger.info("onNoPaperAccountDisclaimerDialogNeeded()");

        // A fragment that shows its import dialog replaces the base disclaimer dialog.
        if (!fragment().displayImportDialog()) {
            super.onNoPaperAccountDisclaimerDialogNeeded(logic);
        }
    }

    @Override
    public void onPause() {
        // Removal mirrors onResumeGuarded: the account listener is removed under the same Impact
        // check it was added under.
        if (FeatureFlags.isImpactEnabled()) {
            AppConfig.instance().removeAccountListener(m_accountListener);
        }

        RecurringInvestmentManager.getInstance().removeListener(m_recInvListener);

        if (m_bottomNavigationAdapter != null) {
            m_bottomNavigationAdapter.onPause();
        }

        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the notification request is handled here; any other code goes to the base. The
        // stored permission state is set to false when the platform is older than Android 13 or
        // the grant was refused; a grant leaves it unchanged.
        if (requestCode == NotificationUtil.REQUEST_CODE) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || !NotificationUtil.isPermissionGranted(permissions, grantResults)) {
                NotificationUtil.setPermissionState(false);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onRestoreInstanceStateGuarded(Bundle savedInstanceState) {
        super.onRestoreInstanceStateGuarded(savedInstanceState);

        //restore impact tooltip
        if (QuickTourTooltipWindow.isShown(savedInstanceState)) {
            m_introLayer = new QuickTourTooltipWindow(this, contentView());
            m_introLayer.restoreState(savedInstanceState, contentView());
            m_introLayer.setDismissListener(this::showCqeBottomSheet);
        }
    }

    @Override
    public void onResumeGuarded() {
        super.onResumeGuarded();
        if (FeatureFlags.isImpactEnabled()) {
            AppConfig.instance().addAccountListener(m_accountListener);
        } else {
            //non Impact features

            //if links are enabled and no value is known for the link key yet, register a listener
            //to refresh the drawer once link data arrives
            if (PersistentSettings.instance.isLinksEnabled()) {
                final String linkKey = LinkTypes.PRIMARY_LINK.getKey();

                // The link listener is registered only while no control value exists yet for the
                // primary link key; both callbacks refresh the drawer through
                // m_navigationDrawerUpdater.
                if (ControlManager.getInstance().getValues().get(linkKey) == null) {
                    LinkRegistry.INSTANCE.register(LinkTypes.PRIMARY_LINK, new LinkCallback() {
                        @Override
                        public void onLinkSelected(String name) {
                            updateDrawer();
                        }

                        @Override
                        public void onLinkData(Map linkSelections) {
                            updateDrawer();
                        }

                        public final void updateDrawer() {
                            m_navigationDrawerUpdater.run();
                        }
                    });
                }
            }
        }

        // Added on every resume and removed in onPause, so the listener is active only while the
        // activity is resumed.
        RecurringInvestmentManager.getInstance().addListener(m_recInvListener);

        tryShowAccMenuIntroTooltip();
        // The refresh can create the controller, which then gets onResume in this same call.
        refreshBottomNavMenu();

        if (m_bottomNavigationAdapter != null) {
            m_bottomNavigationAdapter.onResume();
        }
    }

    @Override
    public void onSaveInstanceStateGuarded(Bundle outState) {
        super.onSaveInstanceStateGuarded(outState);

        // Only a quick tour that exists is saved; onRestoreInstanceStateGuarded rebuilds it only
        // when the saved state says it was shown.
        if (m_introLayer != null) {
            //save tooltip
            m_introLayer.saveState(outState);
        }
    }

    @Override
    public void onWindowFocusChangedImpl(boolean hasFocus) {
        super.onWindowFocusChangedImpl(hasFocus);

        final RootFragment fragment = fragment();

        if (fragment != null) {
            // Focus changes go to the fragment only after the base handled them.
            fragment.onWindowFocusChanged(hasFocus);
        }
    }

    @Override
    public void orderSubmitSnackbarAction() {
        // The base snackbar action runs only when the fragment returns false.
        if (!fragment().orderSubmitSnackbarAction()) {
            super.orderSubmitSnackbarAction();
        }
    }

    @Override
    public PageTracker pageTracker() {
        // Same pattern as getIQuotesAdapter: non-quote fragments log a warning and yield null.
        if (fragment() instanceof QuotesAdapterHolder) {
            return ((QuotesAdapterHolder) fragment()).pageTracker();
        } else {
            Logger.warn("IQuotesSubscription cannot be returned, because fragment is not IQuotesProvider");

            return null;
        }
    }

    @Override
    public boolean processTradeLaunchpadClick(OrdersTradesPageType pageType) {
        RootFragment fragment = fragment();

        // False when no fragment exists.
        return fragment != null && fragment.processTradeLaunchpadClick(pageType);
    }

    @Override
    public QuotesSubscription quotesSubscription() {
        // Same pattern as getIQuotesAdapter, for the quotes subscription.
        if (fragment() instanceof QuotesAdapterHolder) {
            return ((QuotesAdapterHolder) fragment()).quotesSubscription();
        } else {
            Logger.warn("IQuotesSubscription cannot be returned, because fragment is not IQuotesProvider");

            return null;
        }
    }

    @Override
    public void registerFragment(Fragment fragment) {
        super.registerFragment(fragment);

        if (fragment() != null) {
            // Runs after base registration and only once a root fragment is known.
            refreshBottomNavigationItems();
        }
    }

    private void refreshBottomNavigationItems() {
        // The controller is used only through its Refreshable side here; without one,
        // refreshBottomNavMenu tries to create it.
        final Refreshable bottomNavigationMenu = getBottomNavigationMenu();

        if (bottomNavigationMenu != null) {
            bottomNavigationMenu.refresh();
        } else {
            refreshBottomNavMenu();
        }
    }

    @Override
    public String screenNameForFeedback() {
        RootFragment fragment = fragment();

        if (fragment != null) {
            // Without a fragment a warning is logged and null is returned.
            return fragment.screenNameForFeedback();
        }
        Logger.warn("Feedback name cannot be retrieved because fragment is null.");
        return null;
    }

    @Override
    public void scrollToHomePageSection(IHomePageNavigationActivity.HomepageSection section) {
        final RootFragment fragment = fragment();

        // Only a HomepageFragment scrolls; any other fragment ignores the request.
        if (fragment instanceof HomepageFragment) {
            ((HomepageFragment) fragment).scrollToSection(section);
        }
    }

    @Override
    public void setNavigationType(TwsToolbar.NavDefaultDrawable type) {
        super.setNavigationType(type);
        // Every navigation type change re-evaluates whether the bottom navigation should exist.
        refreshBottomNavMenu();
    }

    @Override
    public void setupHeader() {
        RootFragment fragment = fragment();

        if (fragment != null) {
            // Title text, title layout, toolbar behavior and expansion all come from the fragment;
            // without a fragment the header is left unchanged.
            setTitle(fragment.getTitle(), fragment.getTitleView());
            setBehaviors(fragment.toolbarBehavior(), true, fragment.toolbarExpanded());
        }
    }

    @Override
    public void setupPrivacyMode() {
        if (fragment() != null) {
            // The no-argument overload uses the fragment's toggle setting and does nothing without
            // a fragment.
            super.setupPrivacyMode(fragment().isPrivacyModeToggleEnabled());
        }
    }

    /**
     * Shows the Impact quick tour tooltip; the CQE bottom sheet is shown once it is dismissed.
     */
    @Override
    public void showImpactTooltip() {
        m_introLayer = new QuickTourTooltipWindow(this, contentView());
        m_introLayer.setDismissListener(this::showCqeBottomSheet);
        m_introLayer.show();
    }

    @Override
    public void startSearch() {
        // The search runs inside navigateAway, so the fragment can intercept leaving; inside, the
        // fragment may run its own search, otherwise the base search starts.
        navigateAway(() -> {
            if (!fragment().startSearch(this)) {
                super.startSearch();
            }
        });
    }

    @Override
    public boolean subscribeOnResumeEvent() {
        // Resume subscription follows the fragment; the RootFragment default is true.
        return fragment().subscribeOnActivityResume();
    }

    @Override
    public boolean supportsBottomSheetConfigMenu() {
        return fragment().supportsBottomSheetConfigMenu();
    }

    @Override
    public boolean supportsCQEPendingTasks() {
        return true;
    }

    @Override
    public boolean supportsTheming() {
        return true;
    }

    @Override
    public boolean supportsTooltips() {
        return true;
    }

    @Override
    public boolean supportsWideScreen() {
        return true;
    }

    @Override
    public void switchFragmentToHomePage() {
        // Nothing happens unless the session reports a home page; the current intent's extras
        // become its arguments, or an empty bundle without an intent.
        if (SessionManager.getInstance().isHomepageAvailable()) {
            Bundle arguments = getIntent() != null ? getIntent().getExtras() : new Bundle();
            switchFragment(HomepageFragment.class, arguments);
        }
    }

    @Override
    public void switchPage(Class<? extends Fragment> clazz, Bundle bundle) {
        // Page switches go through changeFragment with the given class and arguments.
        changeFragment(clazz, bundle);
    }

    @Override
    public boolean switchToPortfolioPage(PortfolioPageNames impactDashboardPageName, boolean isSetNeedToFlag) {
        RootFragment fragment = fragment();

        // A current fragment that can switch pages handles the request itself and its result is
        // returned. Otherwise the page is remembered for the next attach and false is returned;
        // e.g. on the quotes page with isSetNeedToFlag true, the positions fragment is swapped in
        // and onAttachFragment writes the page name into its arguments.
        if (fragment instanceof PortfolioPageSwitcher) {
            return ((PortfolioPageSwitcher) fragment).switchToPortfolioPage(impactDashboardPageName, isSetNeedToFlag);
        } else {
            m_needToSwitchToPortfolioPage = impactDashboardPageName;

            if (isSetNeedToFlag) {
                changeFragment(ServiceLocator.getActivityRouter().getPositionsActivity(), new Bundle());
            }

            return false;
        }
    }

    private void destroyBottomNavigation() {
        // The controller is unregistered before the reference is dropped, so no callbacks remain
        // tied to this activity.
        if (m_bottomNavigationAdapter != null) {
            m_bottomNavigationAdapter.unregister();
            m_bottomNavigationAdapter = null;
        }
    }

    private void dismissAccMenuIntroToolTipIfShowing() {
        // Only a tooltip in the SHOWING state is dismissed.
        if (m_accMenuIntroTooltip != null && m_accMenuIntroTooltip.getState() == Tooltip.State.SHOWING) {
            m_accMenuIntroTooltip.dismiss();
        }
    }

    private Fragment createDefaultFragment() {
        return FeatureFlags.isImpactEnabled() ? new ImpactQuotesFragment() : new QuotesFragment();
    }

    /**
     * Builds the multi-intent activity intent and marks it with the first-time-user extra set to
     * true.
     */
    public static Intent createImpactSettingIntentForFirsTimeUser(Context context) {
        final Intent intent = ServiceLocator.getMultiIntents().build(context);
        intent.putExtra("zenralio.activity.melneno.restapiwebapp.impactdashboard.firsttimeuser", true);
        return intent;
    }

    private boolean displayImportDialog() {
        RootFragment fragment = fragment();

        // False when no fragment exists.
        return fragment != null && fragment.displayImportDialog();
    }

    /**
     * Views are looked up again on each call. When hasBottomSheet is true, any old controller is
     * unregistered and a new one is built on root; when false, nothing is created and the later
     * refreshBottomNavMenu hides the container.
     */
    private void initializeBottomNavMenu(View root, boolean hasBottomSheet) {
        m_bottomNavigationContainer = root.findViewById(R.id.bottomNavigationContainer);
        m_bottomNavigationView = root.findViewById(R.id.bottomNavigation);

        if (hasBottomSheet) {
            destroyBottomNavigation();
            m_bottomNavigationAdapter = createBottomNavigationAdapter(root);
        }
    }

    /**
     * Persists the concrete fragment class and its extra data; skipped when no app settings are
     * available.
     */
    private void saveLastActiveFragment(RootFragment fragment) {
        final AppSettings appSettings = UserPersistentStorage.getAppSettings();

        if (appSettings != null) {
            final Class<? extends Fragment> clazz = fragment.getFragment().getClass();
            Logger.debug("saving last Active fragment: " + clazz, true);
            appSettings.saveFragmentClass(clazz);
            appSettings.saveExtraData(fragment.extraDataForPersistent());
        }
    }

    /**
     * Initializes and refreshes the bottom navigation if the current page can show it.
     */
    private void setAndRefreshBottomNavigation() {
        // Pages that cannot show a bottom or title navigation menu leave the controller and views
        // untouched.
        if (canShowBottomOrInsertTitleNavMenu()) {
            initializeBottomNavMenu(contentView(), isFeatureBottomNavMenu());
            refreshBottomNavMenu();
        }
    }

    /**
     * Returns true when the sheet was shown; the activity logic hooks then skip the event's normal
     * handling.
     */
    private boolean showUserApplicationBottomSheet() {
        final UserApplicationStateManager stateManager = UserApplicationStateManager.getInstance();
        final FragmentManager fragmentManager = getSupportFragmentManager();

        if (stateManager.shouldShow(fragmentManager)) {
            UserApplicationStateBottomSheet.show(fragmentManager);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Tries to show tooltip regarding account menu introduction
     */
    private void tryShowAccMenuIntroTooltip() {
        // A tooltip was already created once, shown or not, so nothing is retried.
        if (m_accMenuIntroTooltip != null) {
            return;
        }

        final TooltipType type = TooltipType.ACCOUNT_MENU_INTRODUCTION;
        // Shown only when its tooltip type allows it and never over a PortfolioContainerFragment.
        if (type.shouldBeShown() && !(fragment() instanceof PortfolioContainerFragment)) {
            m_accMenuIntroTooltip = TooltipFactory.instance().createTooltip(this, type, Gravity.TOP | Gravity.START);

            if (m_accMenuIntroTooltip != null) {
                TwsToolbar mainToolbar = getTwsToolbar();

                final View anchor = mainToolbar != null ? mainToolbar.getNavigationView() : null;
                // Without a toolbar navigation view as anchor, the method returns with the tooltip
                // created but not shown; since the field is set, later calls return early as well.
                if (anchor == null) {
                    return;
                }
                final Button button = m_accMenuIntroTooltip.getContentView().findViewById(R.id.btnTooltipAction);
                if (button != null) {
                    button.setText(AndroidResources.getString(R.string.TAKE_ME_THERE));
                    // The action dismisses the tooltip and opens the drawer's account menu; it
                    // does nothing if the tooltip or drawer is gone.
                    button.setOnClickListener(v -> {
                        final NavigationDrawer navigationDrawer = navigationDrawer();
                        if (m_accMenuIntroTooltip == null || navigationDrawer == null) {
                            return;
                        }
                        m_accMenuIntroTooltip.dismiss();
                        navigationDrawer.openAccountMenu();
                    });
                }
                showTooltip(m_accMenuIntroTooltip, anchor);
            }
        }
    }

    /**
     * Contract for fragments hosted by RootContainerActivity. Most boolean defaults return false,
     * meaning not handled, so the activity falls back to its base behavior; feature hooks such as
     * isNavigationRoot and enableImpactTradeLaunchpad default to true.
     */
    public interface RootFragment extends BaseActivityCallbacks, ConfigMenuItems {
        /**
         * This is called when before 3 dot menu action.
         */
        @Override
        default void beforeThreeDotMenuAction() {
        }

        default boolean containsPartitions() {
            return false;
        }

        /*
         * Dialog needed to import No paper trading account from impact.
         */
        default boolean displayImportDialog() {
            return false;
        }

        default boolean enableImpactTradeLaunchpad() {
            return true;
        }

        default void finishedOnIncorrectStartup() {
        }

        String getTitle();

        default int getTitleView() {
            return R.layout.root_screen_title;
        }

        default boolean isNavigationRoot() {
            return true;
        }

        default boolean isPrivacyModeToggleEnabled() {
            return true;
        }

        default boolean navigateAway(Runnable navigateAwayRunnable) {
            return false;
        }

        @Override
        default boolean notifiesTelemetry() {
            // True only when the fragment sits in a RootContainerActivity's fragment holder
            // container; the same fragment under any other container id returns false.
            final Activity activity = getActivity();
            return activity instanceof RootContainerActivity &&
                    getFragment().getId() == ((RootContainerActivity) activity).fragmentHolderId();
        }

        default boolean onBackPressed() {
            return false;
        }

        default boolean onFyisUpdated() {
            return false;
        }

        default boolean onKeyDown(int keyCode, KeyEvent event) {
            return false;
        }

        /**
         * Returns the boxed FALSE so the activity treats the click as not accepted; a null return
         * would count as accepted.
         */
        default Boolean onNavMenuClick(View v) {
            return Boolean.FALSE;
        }

        default void onWindowFocusChanged(boolean hasFocus) {
        }

        default boolean orderSubmitSnackbarAction() {
            return false;
        }

        default boolean processTradeLaunchpadClick(OrdersTradesPageType type) {
            return false;
        }

        default String screenNameForFeedback() {
            return null;
        }

        default boolean startSearch(Activity a) {
            return false;
        }

        default boolean subscribeOnActivityResume() {
            return true;
        }

        @Override
        default boolean supportsBottomSheetConfigMenu() {
            // Impact turns the bottom sheet config menu off by default.
            return !FeatureFlags.isImpactEnabled();
        }

        default BaseFragmentActivity.ToolbarBehavior toolbarBehavior() {
            // Impact defaults to NONE, everything else to DISABLED.
            return FeatureFlags.isImpactEnabled() ? BaseFragmentActivity.ToolbarBehavior.NONE : BaseFragmentActivity.ToolbarBehavior.DISABLED;
        }

        /**
         * Boxed so a fragment can leave expansion unset; the default passes null to setBehaviors.
         */
        default Boolean toolbarExpanded() {
            return null;
        }
    }

    /**
     * Swaps the root fragment to the router's home class, reusing the activity's own intent extras
     * as arguments.
     */
    private final BroadcastReceiver m_commonBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            // The action is checked again here even though the filter registered in
            // onCreateGuarded already limits delivery to it.
            if ("zenralio.shared.action.switch_homepage".equals(intent.getAction())) {
                changeFragment(ServiceLocator.getActivityRouter().getHomeActivity(), getIntent().getExtras());
            }
        }
    };
}
