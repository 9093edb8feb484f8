package zenralio.activity.base;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import androidx.core.util.Pair;

import com.google.android.material.snackbar.Snackbar;

import java.util.function.BiConsumer;

import telemetry.TelemetryAppComponent;
import ui.BottomSheetContent;
import ui.WizardContent;
import zenralio.shared.activity.base.ActivityStateMask;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.ui.TwsToolbar;

/**
 * Base of the app's activities. The lifecycle callbacks call overridable "Guarded" hooks whose
 * errors are logged, not rethrown. The screen's subscription is looked up by
 * {@link #createSubscriptionKey()}: it is bound while the activity is resumed, kept when the
 * activity is recreated (e.g. on rotation) and destroyed when the activity finishes.
 */
public abstract class BaseActivity extends AppCompatActivity implements FeedbackHost, ISharedBaseActivity, PageActivity, SnackBarHost,
        zenralio.shared.activity.configmenu.ConfigMenuItems, zenralio.shared.activity.base.RoRwSwitchContext,
        featureintro.FeatureIntro.FeatureIntroHost {
    /** The feedback form screen. */
    public static final String FEEDBACK_SCREEN = "feedback.FeedbackActivity";
    public static final String INTENT_COUNTER = "zenralio.intent.counter";

    /** Kind of the root view that wraps the activity's content. */
    public enum ContainerType {
        DEFAULT,
        COORDINATOR_LAYOUT,
        IMPACT
    }

    /** How many headers show the instance counter (debug aid of the toolbar title). */
    public static int s_instancesCountInHeader;
    private static int s_instancesCount;
    private static java.lang.ref.WeakReference<android.app.Activity> s_current = new java.lang.ref.WeakReference<>(null);

    private final ActivityStateMask m_states = new ActivityStateMask(this);
    private ContainerType m_rootContainerType = ContainerType.DEFAULT;
    private boolean m_ignoreSubscribeRequest;
    private static volatile long s_lastLifecycleTime;
    private static volatile long s_lastDataTime;
    private logging.Logger m_logger;
    private boolean m_collapsing;
    private BaseActivityLogic m_baseLogic;
    private WizardContent m_asyncWizard;
    private Bundle m_savedInstanceState;
    private BaseSubscription.SubscriptionKey m_subscriptionKey;
    private BaseSubscription m_boundSubscription;
    private boolean m_resumed;

    // ------------------------------------------------------------ hooks

    public void preOnCreateGuarded(Bundle savedInstanceState) {
    }

    public void onCreateGuarded(Bundle savedInstanceState) {
    }

    public void onResumeGuarded() {
    }

    /** Runs after the subscription is bound, at the end of onResume. */
    public void onPostResumeGuarded() {
    }

    public void onPauseGuarded() {
    }

    public void onDestroyGuarded() {
    }

    public void onSaveInstanceStateGuarded(Bundle outState) {
    }

    public void onRestoreInstanceStateGuarded(Bundle savedInstanceState) {
    }

    public void onNewIntentGuarded(Intent intent) {
    }

    public void onActivityResultGuarded(int requestCode, int resultCode, Intent data) {
    }

    public void onConfigurationChangeGuarded(Configuration newConfig) {
    }

    public void onWindowFocusChangedImpl(boolean hasFocus) {
    }

    /**
     * Click on the toolbar's navigation icon: at a navigation root with a drawer it opens or
     * closes the drawer's menu, elsewhere it goes back.
     */
    public void onNavMenuClick(View view) {
        final zenralio.activity.navmenu.NavigationDrawer drawer = navigationDrawer();
        if (drawer != null && drawer.drawerLayout() != null && zenralio.activity.navmenu.NavMenuController.isNavigationHost(this)) {
            drawer.toggle();
        } else {
            onBackPressed();
        }
    }

    public String getLogTag() {
        return getClass().getSimpleName();
    }

    public boolean supportsTheming() {
        return false;
    }

    public boolean supportsTooltips() {
        return false;
    }

    public boolean isTransparent() {
        return false;
    }

    public boolean allowShowNavMenu() {
        return true;
    }

    public boolean showFeedbackButton() {
        return false;
    }

    public boolean isHandleStartupMode() {
        return true;
    }

    /** Click listener of the title bar's search button (the screen's search opener); null for none. */
    public View.OnClickListener getSearchClickListener() {
        return v -> startSearch();
    }

    /** Layout id of the custom title bar; 0 for none. */
    public int customTitleLayoutId() {
        return 0;
    }

    public ContainerType rootContainerType() {
        return m_rootContainerType;
    }

    public ContainerType getRootContainerType() {
        return rootContainerType();
    }

    /** Set in onCreateGuarded before the content view is set. */
    public void setRootContainerType(ContainerType type) {
        m_rootContainerType = type;
    }

    /** Lifecycle state flags of this activity; its fragments check them before setting up. */
    public ActivityStateMask states() {
        return m_states;
    }

    public boolean isPausedOrDestroyed() {
        return m_states.isPaused() || m_states.isDestroyed() || isFinishing();
    }

    /** True when the screen was opened as the root of the navigation (intent extra open_in_root). */
    public boolean openInRoot() {
        final Intent intent = getIntent();
        return intent != null && intent.getBooleanExtra("open_in_root", false);
    }

    /** The app's activity that was resumed last and is not destroyed, or null. */
    public static android.app.Activity currentActivity() {
        final android.app.Activity a = s_current.get();
        return a != null && !a.isDestroyed() ? a : null;
    }

    public static int getInstancesCount() {
        return s_instancesCount;
    }

    public String loggerName() {
        return getClass().getSimpleName();
    }

    public logging.Logger logger() {
        if (m_logger == null) {
            m_logger = new utils.PrefixedLogger(loggerName() + "@" + Integer.toHexString(System.identityHashCode(this)));
        }
        return m_logger;
    }

    /** This activity itself (callers' short form). */
    public BaseActivity activity() {
        return this;
    }

    /** Whether the screen may be created now (e.g. not while the app restarts); default yes. */
    public boolean allowedToCreate(boolean showError) {
        return true;
    }

    /** False when the screen may not be shown now; default yes. */
    public boolean allowedToShow() {
        return true;
    }

    /** Whether the screen may show the ads that move SMS users to LorvaVia; default yes. */
    public boolean allowSmsToLorvaViaAds() {
        return true;
    }

    /** Marks that a screen went through a lifecycle step (kept for the idle watch). */
    public static void lifecycleListener() {
        s_lastLifecycleTime = android.os.SystemClock.elapsedRealtime();
    }

    /** Marks that screen data arrived (kept for the idle watch). */
    public static void notifyOnData() {
        s_lastDataTime = android.os.SystemClock.elapsedRealtime();
    }

    public static long lastLifecycleTime() {
        return s_lastLifecycleTime;
    }

    public static long lastDataTime() {
        return s_lastDataTime;
    }

    public zenralio.activity.navmenu.NavigationDrawer navigationDrawer() {
        return m_baseLogic != null ? m_baseLogic.getNavigationDrawer() : null;
    }

    /** Sets the toolbar's navigation icon (back, menu...). */
    public void setNavigationType(TwsToolbar.NavDefaultDrawable type) {
        final TwsToolbar toolbar = getTwsToolbar();
        if (toolbar != null) {
            toolbar.setNavigationType(type);
        }
    }

    /** The navigation icon follows the screen: the root icon at a navigation root, else back. */
    public static void updateToolbarNavigationView(android.app.Activity activity) {
        if (activity instanceof BaseActivity) {
            updateToolbarNavigationView((BaseActivity) activity);
        }
    }

    public static void updateToolbarNavigationView(BaseActivity activity) {
        final boolean root = activity instanceof NavigationRootAware && ((NavigationRootAware) activity).isNavigationRoot();
        activity.setNavigationType(root ? TwsToolbar.rootNavDrawable() : TwsToolbar.NavDefaultDrawable.BACK);
    }

    /** Lays the toolbar out again and refreshes its menu and icons. */
    public void refreshToolbar() {
        final TwsToolbar toolbar = getTwsToolbar();
        if (toolbar != null) {
            toolbar.requestLayout();
            toolbar.invalidate();
        }
        invalidateOptionsMenu();
    }

    /** Shows the tooltip next to the anchor over the activity's content. */
    public void showTooltip(zenralio.shared.ui.tooltip.Tooltip tooltip, View anchor) {
        final ViewGroup content = findViewById(android.R.id.content);
        if (tooltip != null && content != null && anchor != null) {
            tooltip.show(content, anchor);
        }
    }

    public String screenNameForFeedback() {
        return getClass().getSimpleName();
    }

    public TelemetryAppComponent getTelemetryAppComponent() {
        return TelemetryAppComponent.Empty;
    }

    public boolean supportsWideScreen() {
        return true;
    }

    /** An order sent from this screen got its result (screens that hand it back override). */
    public void notifyOrderSubmit(String result) {
    }

    /** Whether the screen shows the bottom navigation (the root tabs); screens without it override. */
    public boolean isFeatureBottomNavMenu() {
        return true;
    }

    public boolean enableImpactTradeLaunchpad() {
        return false;
    }

    /** Time within which a second activity start of a debouncing screen is dropped (a double tap). */
    public static final long INTENT_DEBOUNCE_MS = 1000;
    private long m_lastIntentStart = -INTENT_DEBOUNCE_MS;

    /** Whether an activity start right after another one from this screen is dropped; off by default. */
    public boolean debounceActivityIntents() {
        return false;
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        if (debounceActivityIntents()) {
            final long now = android.os.SystemClock.uptimeMillis();
            if (now - m_lastIntentStart < INTENT_DEBOUNCE_MS) {
                utils.Logger.warning(getClass().getSimpleName() + ": activity start dropped (debounce) " + intent);
                return;
            }
            m_lastIntentStart = now;
        }
        super.startActivity(intent, options);
    }

    /** The root view of the activity's content. */
    public View contentView() {
        final ViewGroup content = findViewById(android.R.id.content);
        return content != null && content.getChildCount() > 0 ? content.getChildAt(0) : content;
    }

    /** The first toolbar in the activity's views, or null. */
    public TwsToolbar getTwsToolbar() {
        final List<TwsToolbar> all = getTwsToolbars();
        return all.isEmpty() ? null : all.get(0);
    }

    public List<TwsToolbar> getTwsToolbars() {
        final List<TwsToolbar> result = new ArrayList<>();
        collectToolbars(getWindow() != null ? getWindow().getDecorView() : null, result);
        return result;
    }

    private static void collectToolbars(View v, List<TwsToolbar> out) {
        if (v instanceof TwsToolbar) {
            out.add((TwsToolbar) v);
        } else if (v instanceof ViewGroup) {
            final ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collectToolbars(g.getChildAt(i), out);
            }
        }
    }

    /** Colours the status bar; lightIcons asks for dark icons on a light bar. */
    public void tintStatusBar(int color, boolean lightIcons) {
        final Window w = getWindow();
        if (w == null) {
            return;
        }
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        w.setStatusBarColor(color);
        final View decor = w.getDecorView();
        int flags = decor.getSystemUiVisibility();
        flags = lightIcons ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
    }

    public void setFullscreen() {
        final Window w = getWindow();
        if (w != null) {
            w.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /** Full screen (no status bar) for a screen that asks before it is created. */
    public void setFeatureFullscreen() {
        setFullscreen();
    }

    public void setWindowBackground(int drawableId) {
        final Window w = getWindow();
        if (w != null) {
            w.setBackgroundDrawableResource(drawableId);
        }
    }

    // ------------------------------------------------------------ screen logic

    /** The host side of the screen logic; subclasses extend it (e.g. the main screen's). */
    public class ActivityInterfaceBase implements BaseActivityLogic.ActivityHost {
        @Override
        public BaseActivity activity() {
            return BaseActivity.this;
        }

        @Override
        public boolean notifiesTelemetry() {
            return BaseActivity.this.notifiesTelemetry();
        }
    }

    public BaseActivityLogic.ActivityHost createActivityInterface() {
        return new ActivityInterfaceBase();
    }

    public BaseActivityLogic createBaseActivityLogic(BaseActivityLogic.ActivityHost activityInterface) {
        return new DefaultActivityLogic(activityInterface);
    }

    public BaseActivityLogic baseLogic() {
        return m_baseLogic;
    }

    public boolean notifiesTelemetry() {
        return true;
    }

    /** A fragment page of this activity was resumed (shown). */
    public void onFragmentResumed(BaseActivityCallbacks fragment) {
    }

    /** The server asks for the paper-account disclaimer; screens that show it override this. */
    public void onNoPaperAccountDisclaimerDialogNeeded(BaseActivityLogic logic) {
    }

    // ------------------------------------------------------------ page host (server messages, snackbars)

    @Override
    public boolean isCollapsing() {
        return m_collapsing;
    }

    public void setCollapsing(boolean collapsing) {
        m_collapsing = collapsing;
    }

    @Override
    public android.content.Context getContext() {
        return this;
    }

    /** The view that snackbars attach to: the activity's content. */
    @Override
    public ViewGroup snackBarView() {
        return findViewById(android.R.id.content);
    }

    /** A message the server sent for the user (async toast) is shown as MessageDisplayHelper decides: snackbar, dialog or sheet. */
    @Override
    public void showAsyncToastSnackbar(BottomSheetContent content) {
        if (content != null && allowToShowBottomSheet(content)) {
            MessageDisplayHelper.showMessageWithPendingTasks(this, content);
        }
    }

    @Override
    public void showBottomSheet(BottomSheetContent content) {
        if (content != null && allowToShowBottomSheet(content)) {
            showSnackBar(null, content.getMessage(), null, null, 0);
        }
    }

    /**
     * The last wizard the server sent, shown page by page: its data's "pages", each with a "title"
     * and a "text"; Next goes on to the following page, Done closes the last one.
     */
    @Override
    public void showAsyncWizard(WizardContent wizard) {
        m_asyncWizard = wizard;
        showWizardPage(wizard, 0);
    }

    private void showWizardPage(WizardContent wizard, int index) {
        final org.json.JSONArray pages = wizard.getData() != null ? wizard.getData().optJSONArray("pages") : null;
        final org.json.JSONObject page = pages != null ? pages.optJSONObject(index) : null;
        if (page == null) {
            return;
        }
        final boolean last = index == pages.length() - 1;
        zenralio.shared.util.BaseUIUtil.createAlertDialogBuilder(this)
                .setTitle(page.optString("title"))
                .setMessage(page.optString("text"))
                .setCancelable(false)
                .setPositiveButton(last ? zenralio.app.R.string.DONE : zenralio.app.R.string.NEXT, (d, w) -> {
                    if (!last) {
                        showWizardPage(wizard, index + 1);
                    }
                })
                .show();
    }

    /** The app-wide dialogs a screen is asked for: 3 asks before logging out (the navigation menu's "Log out"); 82 is the page dialog of the screen's config items. */
    @Override
    protected android.app.Dialog onCreateDialog(int id) {
        if (id == 82) {
            return new configdialog.ConfigDialog(this, configItemsList());
        }
        if (id == 3) {
            return zenralio.shared.util.BaseUIUtil.createDialogRes(this, zenralio.app.R.string.LOGOUT_CONFIRM,
                    () -> zenralio.shared.app.LogoutManager.logout(control.LogoffReason.REGULAR), null);
        }
        return super.onCreateDialog(id);
    }

    public WizardContent asyncWizard() {
        return m_asyncWizard;
    }

    private PageConfigDialog m_pageConfigDialog;

    /** Opens the page configuration menu with the items the screen offers. */
    @Override
    public void onPageConfigMenuClick(View anchor) {
        dismissPageConfigurationDialog();
        m_pageConfigDialog = new PageConfigDialog(this, this, zenralio.app.R.style.Shell_Dialog_Default) {
            @Override
            public void setupViews() {
            }

            @Override
            public int getContainerId() {
                return zenralio.app.R.id.page_config_container;
            }

            @Override
            public int getLayoutId() {
                return zenralio.app.R.layout.page_config_dialog;
            }
        };
        m_pageConfigDialog.show();
    }

    /** Closes the page configuration menu if it is open. */
    @Override
    public void dismissPageConfigurationDialog() {
        final PageConfigDialog dialog = m_pageConfigDialog;
        m_pageConfigDialog = null;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Shows title and message; action is a pair of the action's label and a
     * BiConsumer&lt;Snackbar, View&gt; run on click. stayFor 0 keeps the snackbar for the long default.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void showSnackBar(String title, String message, Pair action, Runnable undo, int stayFor) {
        final View parent = snackBarView();
        if (parent == null) {
            return;
        }
        final String text = title == null ? message : message == null ? title : title + "\n" + message;
        final Snackbar snackbar = Snackbar.make(parent, text != null ? text : "", stayFor > 0 ? stayFor : Snackbar.LENGTH_LONG);
        if (action != null && action.first != null) {
            final Object callback = action.second;
            snackbar.setAction(String.valueOf(action.first), v -> {
                if (callback instanceof BiConsumer) {
                    ((BiConsumer<Snackbar, View>) callback).accept(snackbar, v);
                }
            });
        } else if (undo != null) {
            snackbar.setAction(android.R.string.cancel, v -> undo.run());
        }
        snackbar.show();
    }

    @Override
    public void setupFeedbackListeners() {
        final TwsToolbar toolbar = getTwsToolbar();
        final View icon = toolbar != null ? toolbar.getFeedbackView() : null;
        if (icon != null) {
            icon.setOnClickListener(v -> startFeedbackForm());
        }
    }

    /** Opens the feedback form when the app has one. */
    @Override
    public void startFeedbackForm() {
        try {
            startActivity(new Intent(this, Class.forName(FEEDBACK_SCREEN)));
        } catch (ClassNotFoundException | android.content.ActivityNotFoundException e) {
            Log.w(getLogTag(), "feedback form not available: " + e);
        }
    }

    /** A result carried through a stack collapse reaches this screen as an activity result. */
    public void passActivityResult(CollapseManager.CollapseResult result) {
        if (result != null) {
            onActivityResultGuarded(result.getRequestCode(), result.getResultCode(), result.getData());
        }
    }

    /** Opens the feedback form for a category or a screen (the form reads the extras). */
    public class FeedbackLogic {
        public FeedbackLogic() {
        }

        /** The logic of the given screen (this activity); its feedback views open the form. */
        public FeedbackLogic(android.app.Activity activity) {
        }

        /** The views that open the feedback form for the screen; none by default. */
        public List<View> getTargetViews() {
            return getFeedbackViews();
        }

        public List<View> getFeedbackViews() {
            return java.util.Collections.emptyList();
        }

        /** Makes the target views open the feedback form for this screen. */
        public void attachViews() {
            for (View view : getTargetViews()) {
                view.setOnClickListener(v -> openFeedback(screenNameForFeedback()));
            }
        }

        public void start(String category) {
            open("category", category);
        }

        public void openFeedback(String screenName) {
            open("screen", screenName);
        }

        private void open(String key, String value) {
            try {
                startActivity(new Intent(BaseActivity.this, Class.forName(FEEDBACK_SCREEN)).putExtra(key, value));
            } catch (ClassNotFoundException | android.content.ActivityNotFoundException e) {
                Log.w(getLogTag(), "feedback form not available: " + e);
            }
        }
    }

    private FeedbackLogic m_feedbackLogic;

    public FeedbackLogic getOrCreateFeedbackLogic() {
        if (m_feedbackLogic == null) {
            FeedbackLogic logic = createFeedbackLogic();
            m_feedbackLogic = logic != null ? logic : new FeedbackLogic();
        }
        return m_feedbackLogic;
    }

    /** The screen's feedback logic (screens with feedback icons return theirs). */
    public FeedbackLogic createFeedbackLogic() {
        return new FeedbackLogic();
    }

    /** False keeps binding the screen from subscribing its subscription (it subscribes itself). */
    public boolean subscribeInBind() {
        return true;
    }

    /** The next subscription bind will not subscribe (e.g. while screens collapse). */
    public void ignoreSubscribeRequest() {
        m_ignoreSubscribeRequest = true;
    }

    // ------------------------------------------------------------ subscription

    /**
     * Key of this screen's subscription: the class name and the counter given by the intent, so
     * that two instances of one screen keep separate subscriptions.
     */
    public BaseSubscription.SubscriptionKey createSubscriptionKey() {
        if (m_subscriptionKey == null) {
            final Intent intent = getIntent();
            final int counter = intent != null ? intent.getIntExtra(INTENT_COUNTER, -1) : -1;
            m_subscriptionKey = new BaseSubscription.SubscriptionKey(getClass().getName(), counter == -1 ? Integer.MAX_VALUE : counter);
        }
        return m_subscriptionKey;
    }

    /** The live subscription kept under this screen's key, or null; typed as the caller needs. */
    @SuppressWarnings("unchecked")
    public <T extends BaseSubscription> T locateSubscription() {
        return (T) BaseSubscription.findByKey(createSubscriptionKey());
    }

    /** The live subscription kept under the key, or null. */
    @SuppressWarnings("unchecked")
    public <T extends BaseSubscription> T locateSubscription(BaseSubscription.SubscriptionKey key) {
        return (T) BaseSubscription.findByKey(key);
    }

    /** The screen's subscription; screens that create theirs override this. */
    public BaseSubscription getSubscription() {
        return locateSubscription();
    }

    public Bundle savedInstanceState() {
        return m_savedInstanceState;
    }

    public boolean isResumedActivity() {
        return m_resumed;
    }

    /** Theme set before the content is created; 0 keeps the manifest theme. */
    public int getThemeId() {
        return 0;
    }

    /** The app's running service, e.g. to shut it down when the user leaves from this screen. */
    public zenralio.shared.app.TwsService service() {
        return new zenralio.shared.app.TwsService(this);
    }

    /**
     * A startup mode that continues on a screen (opened from a promotion notification: the welcome
     * screen, then the promotion) goes on from the first screen that handles it, once.
     */
    private void handleStartupMode() {
        final zenralio.shared.app.AppStartupParamsMgr.StartupMode mode = zenralio.shared.app.AppStartupParamsMgr.getStartupMode();
        if (mode != null && mode.handlesInAppNotification() && !zenralio.shared.app.AppStartupParamsMgr.isHandled()
                && isHandleStartupMode() && !isFinishing()) {
            zenralio.shared.app.AppStartupParamsMgr.setHandled(true);
            processNotLoggedInStartupMode(mode);
        }
    }

    /** A startup mode that needs no login goes on in its own way from this screen. */
    public void processNotLoggedInStartupMode(zenralio.shared.app.AppStartupParamsMgr.StartupMode startupMode) {
        startupMode.proceedInMode(this);
    }

    /** Installs the screen's own back handling; by default back is handled by onBackPressed. */
    public void setupBackPressed() {
    }

    /** Phones (smallest width under 600dp) show the screen in portrait only. */
    public void lockPortraitIfPhone() {
        if (getResources().getConfiguration().smallestScreenWidthDp < 600) {
            setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    // ------------------------------------------------------------ screens that host pages

    private boolean m_privacyModeToggle = true;

    /** Whether feature intros (quick tours) may be shown over this screen. */
    public boolean allowFeatureIntro() {
        return false;
    }

    /** Refreshes the screen's bottom navigation menu; screens with one override this. */
    public void refreshBottomNavMenuIfNeeded() {
    }

    /** Whether the screen can show a navigation menu at its bottom or in its title. */
    public boolean canShowBottomOrInsertTitleNavMenu() {
        return allowShowNavMenu();
    }

    /** Whether the navigation survey may be offered on this screen. */
    public boolean canShowNavigationCes() {
        return true;
    }

    /** Finds the trade launchpad button by id and wires it; screens with the button override this. */
    public void initImpactTradeLaunchpadFAB(int fabViewId) {
    }

    /** Shows or hides the trade launchpad button; screens with the button override this. */
    public void invalidateTradeLaunchpadFAB() {
    }

    /** Drops the tool views a page added to the toolbar. */
    public void clearToolbarToolViews() {
        refreshToolbar();
    }

    /** The app was started in a way this screen cannot serve; the screen is closing. */
    public void finishedOnIncorrectStartup() {
    }

    public void onBulletinsUpdated(zenralio.shared.bulletin.BulletinsMessageHandler handler) {
        refreshToolbar();
    }

    public void onFyisUpdated() {
        refreshToolbar();
    }

    /** The page shown changed; hasFragment tells whether a page is shown now. Its title applies. */
    public void onFragmentChanged(Boolean hasFragment) {
        setupHeader();
        refreshToolbar();
    }

    /** A page was placed in the screen. */
    public void registerFragment(androidx.fragment.app.Fragment fragment) {
    }

    /** The action of a submitted order's snackbar: by default nothing more. */
    public void orderSubmitSnackbarAction() {
    }

    /** Applies the shown page's title and toolbar behaviour. */
    public void setupHeader() {
    }

    /** Sets the screen title and the toolbar's title text (titleViewId names the page's title layout). */
    public void setTitle(String title, int titleViewId) {
        if (title != null) {
            setTitle(title);
        }
        final TwsToolbar toolbar = getTwsToolbar();
        if (toolbar != null && title != null) {
            toolbar.setTitleText(title);
        }
        // the label of a plain title bar (window_title_*: header_label)
        final android.widget.TextView label = findViewById(zenralio.app.R.id.header_label);
        if (label != null && title != null) {
            label.setText(title);
        }
    }

    /** Shows or hides the search button of the screen's toolbars (a View visibility). */
    public void setSearchVisibility(int visibility) {
        for (TwsToolbar toolbar : getTwsToolbars()) {
            if (toolbar.getSearchView() != null) {
                toolbar.getSearchView().setVisibility(visibility);
            }
        }
    }

    public void setupPrivacyMode() {
        setupPrivacyMode(true);
    }

    /** Whether the toolbar offers the privacy-mode toggle on this screen. */
    public void setupPrivacyMode(boolean toggleEnabled) {
        m_privacyModeToggle = toggleEnabled;
        refreshToolbar();
    }

    public boolean isPrivacyModeToggleEnabled() {
        return m_privacyModeToggle;
    }

    /** Privacy mode (amounts hidden) is on for the user. */
    public boolean privacyMode() {
        final zenralio.shared.persistent.AppSettings settings = zenralio.shared.persistent.UserPersistentStorage.getSettings();
        return settings != null && settings.isPrivacyModeEnabled();
    }

    /** Opens the contract search. */
    public void startSearch() {
        final Class<?> search = app.android.ServiceLocator.getActivityRouter() != null
                ? app.android.ServiceLocator.getActivityRouter().getSearchActivity() : null;
        if (search != null) {
            startActivity(new Intent(this, search));
        }
    }

    /** Whether the screen's subscription is subscribed again on each resume. */
    public boolean subscribeOnResumeEvent() {
        return true;
    }

    /** Whether the server's pending tasks are shown on this screen. */
    public boolean supportsCQEPendingTasks() {
        return false;
    }

    /** Shows the server's pending task sheet; screens that support pending tasks override this. */
    public void showCqeBottomSheet() {
    }

    // ------------------------------------------------------------ lifecycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        m_savedInstanceState = savedInstanceState;
        try {
            preOnCreateGuarded(savedInstanceState);
        } catch (Throwable t) {
            Log.e(getLogTag(), "Error in preOnCreateGuarded() on " + this + " : " + t, t);
        }
        // Restored fragments attach during super.onCreate and check these states.
        m_states.create();
        s_instancesCount++;
        if (getThemeId() != 0) {
            setTheme(getThemeId());
        }
        super.onCreate(savedInstanceState);
        lockPortraitIfPhone();
        setupBackPressed();
        m_baseLogic = createBaseActivityLogic(createActivityInterface());
        try {
            onCreateGuarded(savedInstanceState);
        } catch (Throwable t) {
            Log.e(getLogTag(), "Error in onCreateGuarded() on " + this + " : " + t, t);
        }
        if (allowOnLayoutChanged()) {
            findViewById(android.R.id.content).addOnLayoutChangeListener(this::onLayoutChanged);
        }
    }

    /** Whether layout changes of the content view are passed to onLayoutChanged. */
    public boolean allowOnLayoutChanged() {
        return false;
    }

    /** The content view's layout changed (only when allowOnLayoutChanged()). */
    public void onLayoutChanged(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
    }

    @Override
    protected void onResume() {
        lifecycleListener();
        m_states.resume();
        super.onResume();
        m_resumed = true;
        s_current = new java.lang.ref.WeakReference<>(this);
        app.android.DialogHelper.setActivity(this);
        appstate.AppStateHolder.instance().setActive(true);
        try {
            onResumeGuarded();
        } catch (Throwable t) {
            Log.e(getLogTag(), "Error in onResumeGuarded() on " + this + " : " + t, t);
        }
        bindSubscription();
        if (m_baseLogic != null) {
            m_baseLogic.onResume();
        }
        try {
            onPostResumeGuarded();
        } catch (Throwable t) {
            Log.e(getLogTag(), "Error in onPostResumeGuarded() on " + this + " : " + t, t);
        }
        showAsyncMessages();
        handleStartupMode();
        if (allowFeatureIntro()) {
            checkFeatureIntro();
        }
    }

    /** Shows what the server sent for the user while no screen could: its prompt, toasts and wizard. */
    private void showAsyncMessages() {
        if (!app.android.ServiceLocator.hasServices() || !control.AppConfig.instance().sessionState().isReady()) {
            return;
        }
        final zenralio.shared.app.AppHostContext host = app.android.ServiceLocator.instance().currentHost();
        host.asyncPrompts().restorePrompt(this);
        host.asyncToasts().flushToasts(this);
        host.asyncWizard().flushWizard(this);
    }

    /** The server prompt on this screen goes away with it; its state is kept to show it again on the next screen. */
    private void hideAsyncPrompt() {
        if (!app.android.ServiceLocator.hasServices()) {
            return;
        }
        final asyncui.AsyncPromptHandler prompts = app.android.ServiceLocator.instance().currentHost().asyncPrompts();
        final dialogs.BaseActionDialog dialog = prompts.getCurrentDialog();
        if (dialog != null && dialog.getOwnerActivity() == this) {
            prompts.dismissDialog(this);
            dialog.dismiss();
        }
    }

    /** Shows the feature intro that is due next (FeatureIntroStore), when this screen allows intros. */
    @Override
    public void checkFeatureIntro() {
        if (!allowFeatureIntro() || isFinishing() || getSupportFragmentManager().isStateSaved()) {
            return;
        }
        final zenralio.shared.persistent.FeatureIntro intro =
                zenralio.shared.persistent.FeatureIntroStore.getInstance().getTopFeatureIntro();
        final zenralio.shared.msg.FeatureIntroDialogFragment dialog =
                intro == zenralio.shared.persistent.FeatureIntro.CRYPTO ? new zenralio.activity.crypto.CryptoIntroDialogFragment()
                : intro == zenralio.shared.persistent.FeatureIntro.CRYPTO_PLUS ? new zenralio.activity.crypto.CryptoPlusIntroDialogFragment()
                : null;
        if (dialog != null && getSupportFragmentManager().findFragmentByTag(dialog.tag()) == null) {
            intro.markShown();
            zenralio.shared.persistent.PersistentStore.getInstance().flush();
            dialog.show(getSupportFragmentManager(), dialog.tag());
        }
    }

    private void bindSubscription() {
        final BaseSubscription sub = getSubscription();
        if (sub != null && sub != m_boundSubscription && m_boundSubscription != null) {
            m_boundSubscription.unbind(this);
        }
        m_boundSubscription = sub;
        if (m_ignoreSubscribeRequest) {
            m_ignoreSubscribeRequest = false;
            return;
        }
        if (sub != null && sub != BaseSubscription.EMPTY) {
            if (!subscribeInBind()) {
                sub.ignoreSubscribeRequest();
            }
            sub.bind(this);
        }
    }

    @Override
    protected void onPause() {
        m_resumed = false;
        appstate.AppStateHolder.instance().setActive(false);
        try {
            onPauseGuarded();
        } catch (Throwable t) {
            Log.e(getLogTag(), "Error in onPauseGuarded() on " + this + " : " + t, t);
        }
        final BaseSubscription sub = m_boundSubscription;
        if (sub != null) {
            sub.unbind(this);
        }
        hideAsyncPrompt();
        m_states.pause();
        super.onPause();
    }

    private zenralio.shared.activity.base.RoRwSwitchLogic2 m_roRwSwitchLogic;

    /** The storage permission was granted or refused (the answer to this screen's request). */
    public void onStoragePermissionsChanged(boolean granted) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (android.Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i])) {
                onStoragePermissionsChanged(grantResults[i] == android.content.pm.PackageManager.PERMISSION_GRANTED);
                break;
            }
        }
    }

    /** The screen's read-only/read-write switch logic, made on first use by createRoRwSwitchLogic. */
    @Override
    public zenralio.shared.activity.base.RoRwSwitchLogic2 roRwSwitchLogic() {
        if (m_roRwSwitchLogic == null) {
            m_roRwSwitchLogic = createRoRwSwitchLogic();
        }
        return m_roRwSwitchLogic;
    }

    /** Subclasses that handle the switch themselves return their own logic. */
    public zenralio.shared.activity.base.RoRwSwitchLogic2 createRoRwSwitchLogic() {
        return new zenralio.shared.activity.base.RoRwSwitchLogic2(this);
    }

    @Override
    public android.app.Activity getActivity() {
        return this;
    }

    @Override
    protected void onDestroy() {
        if (m_roRwSwitchLogic != null) {
            m_roRwSwitchLogic.release();
            m_roRwSwitchLogic = null;
        }
        try {
            onDestroyGuarded();
        } catch (Throwable t) {
            Log.e(getLogTag(), "Error in onDestroyGuarded() on " + this + " : " + t, t);
        }
        // A recreated activity (configuration change) finds its subscription again by key; a
        // finished one ends it.
        if (isFinishing() && !isChangingConfigurations()) {
            final BaseSubscription sub = m_boundSubscription != null ? m_boundSubscription : locateSubscription();
            if (sub != null) {
                sub.destroy();
            }
        }
        m_boundSubscription = null;
        m_states.destroy();
        s_instancesCount--;
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        try {
            onSaveInstanceStateGuarded(outState);
        } catch (Throwable t) {
            Log.e(getLogTag(), "Error in onSaveInstanceStateGuarded() on " + this + " : " + t, t);
        }
        m_states.saveState();
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        try {
            onRestoreInstanceStateGuarded(savedInstanceState);
        } catch (Throwable t) {
            Log.e(getLogTag(), "Error in onRestoreInstanceStateGuarded() on " + this + " : " + t, t);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            onNewIntentGuarded(intent);
        } catch (Throwable t) {
            Log.e(getLogTag(), "Error in onNewIntentGuarded() on " + this + " : " + t, t);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            onActivityResultGuarded(requestCode, resultCode, data);
        } catch (Throwable t) {
            Log.e(getLogTag(), "Error in onActivityResultGuarded() on " + this + " : " + t, t);
        }
    }

    @Override
    public void finish() {
        m_states.finishUnsupported();
        super.finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        onConfigurationChangeGuarded(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        onWindowFocusChangedImpl(hasFocus);
    }

    /** Whether a screen handles a key itself: not while its open navigation drawer takes the key. */
    public static boolean isKeyDownAllowed(int keyCode, android.app.Activity activity, BaseActivity host,
            zenralio.activity.navmenu.NavigationDrawer drawer) {
        return activity != null && !activity.isFinishing() && (drawer == null || !drawer.isOpen());
    }
}
