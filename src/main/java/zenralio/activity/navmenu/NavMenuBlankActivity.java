/*
 * A near-empty launch screen that decides where the app goes after sign-in and then starts that
 * destination. On a fresh create, openDestinationActivity reads the last activity, root fragment
 * and tab tag from user settings. It maps old activity classes to fragments hosted in
 * RootContainerActivity, applies the homepage, option-exercise and FYI rules, and resolves an
 * intent through the saved tab rows. allowedToCreate and allowedToShow share m_collapsing and
 * m_firstOpen, so that returning to this screen while no collapse is underway starts the root
 * intent again. While the screen is resumed, a handler reveals a trouble area one second later;
 * pausing cancels and hides it.
 */
package zenralio.activity.navmenu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import zenralio.activity.account.AccountActivity;
import zenralio.activity.base.BaseActivity;
import zenralio.activity.base.CollapseManager;
import zenralio.activity.base.Describable;
import zenralio.activity.base.NavigationNode;
import zenralio.activity.calendar.CalendarActivity;
import zenralio.activity.calendar.CalendarContainerFragment;
import zenralio.activity.ccpcloud.WatchlistLibraryWebAppActivity;
import zenralio.activity.ccpcloud.WatchlistLibraryWebAppFragment;
import zenralio.activity.exercise.OptionExerciseListActivity;
import zenralio.activity.exercise.OptionExerciseListFragment;
import zenralio.activity.homepage.HomepageActivity;
import zenralio.activity.homepage.HomepageFragment;
import zenralio.activity.main.RootContainerActivity;
import zenralio.activity.mta.MtaActivity;
import zenralio.activity.mta.MtaFragment;
import zenralio.activity.quotes.QuotesActivity;
import zenralio.activity.portfolio.PortfolioContainerFragment;
import zenralio.activity.screenersv2.ScreenerActivity;
import zenralio.activity.screenersv2.ScreenerContainerFragment;
import zenralio.activity.melneno.restapiwebapp.news2.NewsActivity;
import zenralio.app.R;
import zenralio.shared.app.LogoutManager;
import zenralio.shared.fyi.BaseFyiListLogic;
import zenralio.shared.log.Uploader;
import zenralio.shared.persistent.AppSettings;
import zenralio.shared.persistent.UserPersistentStorage;
import zenralio.shared.util.BaseUIUtil;

import altmode.AltModeTabs;

import app.bridge.SessionManager;

import control.AppConfig;
import control.FeatureFlags;
import control.LogoffReason;

import description.ActivityDescription;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.resources.AndroidResources;

import screens.BlankScreen;

import app.android.ActivityRouter;
import app.android.ServiceLocator;

import startup.StartupTracker;

import strings.StringCompare;

import tabs.Tabs;

import utils.Logger;

public class NavMenuBlankActivity extends BaseActivity implements NavigationNode, Describable, BlankScreen {
    /**
     * Delay in milliseconds before the trouble area appears after resume.
     */
    private static final int ONE_SEC = 1000;
    private View m_troubleContainer;
    private Handler m_handler;
    /**
     * True only between a fresh create that already launched the destination and the next
     * allowedToShow, which must then not launch the root intent a second time.
     */
    private boolean m_firstOpen;
    /**
     * Collapse state captured by allowedToCreate when the window moves. Null means nothing was
     * captured, so allowedToShow asks CollapseManager directly. It is reset after each show.
     */
    private Boolean m_collapsing;

    /**
     * Static accessor the delayed reveal runnable uses to reach the container.
     */
    public static View getTroubleContainer(NavMenuBlankActivity act) {
        return act.m_troubleContainer;
    }

    /**
     * Maps a stored activity class to the fragment class that stands in for it inside
     * RootContainerActivity; for example, a stored MtaActivity becomes MtaFragment. Some targets
     * come from ActivityRouter rather than fixed classes. Returns null when there is no mapping,
     * so the caller keeps the stored values.
     */
    private static Class<? extends Fragment> migrateActivityToFragmentClassIfNeeded(Class<? extends Activity> lastActivity) {
        final ActivityRouter activityRouter = ServiceLocator.getActivityRouter();

        final Class newLastFragment;

        if (lastActivity.equals(HomepageActivity.class))
            newLastFragment = activityRouter.getCalendarActivity();

        else if (lastActivity.equals(AccountActivity.class))
            newLastFragment = PortfolioContainerFragment.class;

        else if (lastActivity.equals(QuotesActivity.class))
            newLastFragment = activityRouter.getFilterActivity();

        else if (lastActivity.equals(activityRouter.getWatchlistActivity()))
            newLastFragment = activityRouter.getNewsActivity();

        else if (lastActivity.equals(OptionExerciseListActivity.class))
            newLastFragment = OptionExerciseListFragment.class;

        else if (lastActivity.equals(ScreenerActivity.class))
            newLastFragment = ScreenerContainerFragment.class;

        else if (lastActivity.equals(WatchlistLibraryWebAppActivity.class))
            newLastFragment = WatchlistLibraryWebAppFragment.class;

        else if (lastActivity.equals(MtaActivity.class))
            newLastFragment = MtaFragment.class;

        else if (lastActivity.equals(CalendarActivity.class))
            newLastFragment = CalendarContainerFragment.class;

        else if (NewsActivity.class.equals(lastActivity)) {
            // News maps through the same router edit-activity lookup that openDestinationActivity
            // uses when it substitutes that root.
            newLastFragment = allowedNewsFragment();
        } else {
            newLastFragment = null;
        }
        return newLastFragment;
    }

    private static Class<? extends Fragment> allowedNewsFragment() {
        return ServiceLocator.getActivityRouter().getEditActivity();
    }

    /**
     * Portfolio mode opens the root container with the router's account fragment as root.
     */
    private static void openPortfolio(Activity act) {
        Intent intent = new Intent(act, RootContainerActivity.class);
        intent.putExtra("zenralio.root.fragment", ServiceLocator.getActivityRouter().getAccountActivity());
        act.startActivity(intent);
    }

    /**
     * Builds the intent for the stored location by searching the saved tabs, using alternate-mode
     * tabs when that flag is on. A row matches when its intent targets the stored activity class.
     * For RootContainerActivity only, a row also matches when its fragment class equals lastRoot;
     * such a match copies the row's extras and, when tabTag is set, must carry that tag. Exactly
     * one match is used as is; zero or several matches fall back to the branches below.
     */
    private static Intent getLastActiveActivityIntent(AppCompatActivity act, Class<? extends Activity> lastActivity, Class<? extends Fragment> lastRoot, String tabTag) {
        String className = lastActivity.getName();
        // fragment class name is only matched when the last activity is the root container
        String rootClassName = className.equals(RootContainerActivity.class.getName()) && lastRoot != null ? lastRoot.getName() : null;

        Map<String, SectionRow> tabs;
        if (FeatureFlags.isAlternateMode()) {
            tabs = AltModeTabs.INSTANCE.loadTabs(act, false);
        } else {
            tabs = Tabs.loadTabs(act, false);
        }

        List<Intent> data = new ArrayList<>();
        Set<String> keys = tabs.keySet();
        for (String key : keys) {
            SectionRow row = tabs.get(key);
            Intent intent = row.getIntent();
            Class<? extends Fragment> classFrag = row.getFragmentClass();
            if (intent != null && intent.getComponent() != null && StringCompare.equal(intent.getComponent().getClassName(), className)) {
                data.add(intent);
            } else if (classFrag != null && classFrag.getName().equals(rootClassName)) {
                Intent fragIntent = new Intent(act, lastActivity);
                if (intent != null && intent.getExtras() != null) {
                    fragIntent.putExtras(intent.getExtras());
                }
                fragIntent.putExtra("zenralio.root.fragment", classFrag);
                // With a tag, only the row the user last used counts, so two tabs showing the same
                // fragment do not produce two matches.
                if (tabTag != null) {
                    if (StringCompare.equal(tabTag, row.getTag())) {
                        data.add(fragIntent);
                    }
                } else {
                    data.add(fragIntent);
                }
            }
        }

        Intent intent;
        // Example: if two tabs host lastRoot and tabTag is null, data holds 2 intents, so the
        // screener, account or filter fallback decides instead.
        if (data.size() == 1) {
            intent = data.get(0);
        } else if (StringCompare.equal(className, ScreenerActivity.class.getName())) {
            // Screener falls back to the watchlist-library web app class when scanner web apps are
            // enabled, and to ScreenerActivity otherwise.
            Class<? extends Activity> scannerActivityClass = AppConfig.instance().features().scannersWebAppEnabled() ? WatchlistLibraryWebAppActivity.class : ScreenerActivity.class;
            intent = new Intent(act, scannerActivityClass);
        } else if (StringCompare.equal(className, RootContainerActivity.class.getName()) && StringCompare.equalObjects(lastRoot, ServiceLocator.getActivityRouter().getAccountActivity())) {
            intent = new Intent(act, lastActivity);
            intent.putExtra("zenralio.root.fragment", ServiceLocator.getActivityRouter().getAccountActivity());
        } else {
            // Last resort keeps the stored activity but forces the router's filter fragment as
            // root.
            Logger.error("Problem with location of last active activity! Returning quotes. Found items: " + data);
            intent = new Intent(act, lastActivity);
            intent.putExtra("zenralio.root.fragment", ServiceLocator.getActivityRouter().getFilterActivity());
        }
        Logger.logDetailed("Last activity intent: " + intent, true);
        return intent;
    }

    /**
     * Decides and starts the first screen. Portfolio mode wins. If the login is no longer active,
     * it logs out instead of starting anything. StartupTracker completes in alternate mode on
     * every branch.
     */
    public static void openDestinationActivity(AppCompatActivity act) {
        SessionManager sessionManager = SessionManager.instance();
        if (sessionManager.isPortfolioMode()) {
            openPortfolio(act);
        } else if (!sessionManager.isLoginActive()) {
            Logger.error("Nav blank can not define initial activity. Login cancelled already! Logging out...");
            LogoutManager.logout(LogoffReason.REGULAR);
        } else {
            AppSettings userPersistentStorage = UserPersistentStorage.getSettings();
            Class<? extends Activity> lastActivity = userPersistentStorage != null ? userPersistentStorage.lastActivity() : null;
            Class<? extends Fragment> lastRoot = userPersistentStorage != null ? userPersistentStorage.lastRootFragment() : null;
            String tabTag = userPersistentStorage != null ? userPersistentStorage.lastTabTag() : null;
            boolean allowHomepage = HomepageFragment.isHomePageAllowed();
            boolean forceDefaultLastWs = userPersistentStorage != null && userPersistentStorage.keepLastWorkspace();
            // When FYI-on-start is enabled, the FYI list is the preferred destination, unless the
            // homepage rule below clears it.
            Intent defaultActivity = AppConfig.instance().features().openFyiOnStart() ? BaseFyiListLogic.createListIntent(act) : null;
            Intent destInt = null;

            Class<? extends Fragment> newLastFragment;
            // The assignment inside the condition migrates legacy activities: for example, a
            // stored MtaActivity becomes RootContainerActivity with lastRoot MtaFragment. Unmapped
            // activities keep their stored values.
            if (lastActivity != null && !lastActivity.equals(RootContainerActivity.class) && (newLastFragment = migrateActivityToFragmentClassIfNeeded(lastActivity)) != null) {
                lastActivity = RootContainerActivity.class;
                lastRoot = newLastFragment;
            }

            if (lastActivity == null) {
                lastActivity = RootContainerActivity.class;
            }

            // Root container rules run in order: default root, homepage override, then the
            // homepage, option-exercise and edit-activity substitutions. lastRoot is non-null from
            // here on.
            if (lastActivity.equals(RootContainerActivity.class)) {
                if (lastRoot == null)
                    lastRoot = ServiceLocator.getActivityRouter().getFilterActivity();

                // With the homepage allowed and keep-last-workspace off, the stored root is
                // ignored and FYI-on-start is cancelled, so the saved tabs are searched for the
                // router's calendar-activity root.
                if (allowHomepage && !forceDefaultLastWs) {
                    lastRoot = ServiceLocator.getActivityRouter().getCalendarActivity();
                    defaultActivity = null;
                }

                // In this branch destInt stays null, so the account fragment is located through
                // the tabs even when FYI-on-start was set.
                if (!allowHomepage && StringCompare.equal(lastRoot.getName(), HomepageFragment.class.getName())) {
                    lastRoot = ServiceLocator.getActivityRouter().getAccountActivity();
                    Logger.warning("Homepage is not allowed. " + lastRoot + " will be used instead");
                } else {
                    if (AppConfig.instance().features().optionExerciseRestricted() && StringCompare.equal(OptionExerciseListFragment.class.getName(), lastRoot.getName())) {
                        lastRoot = ServiceLocator.getActivityRouter().getFilterActivity();
                        Logger.warning("Option Exercise is not allowed. " + lastRoot + " will be used instead");
                    } else if (ServiceLocator.getActivityRouter().getEditActivity().equals(lastRoot)) {
                        lastRoot = allowedNewsFragment();
                    }
                    destInt = defaultActivity;
                }
            } else {
                destInt = defaultActivity;
            }

            if (destInt == null) {
                destInt = getLastActiveActivityIntent(act, lastActivity, lastRoot, tabTag);
            }
            // Every started destination is flagged open_in_root.
            destInt.putExtra("open_in_root", true);
            act.startActivity(destInt);
        }
        if (FeatureFlags.isAlternateMode()) {
            StartupTracker.onStartupComplete();
        }
    }

    @Override
    public boolean allowShowNavMenu() {
        return false;
    }

    /**
     * Only captures the collapse state, and only when the window moves; the check itself happens
     * in allowedToShow.
     */
    @Override
    public boolean allowedToCreate(boolean moveWindow) {
        if (moveWindow)
            m_collapsing = CollapseManager.getInstance().isCollapsing();
        return super.allowedToShow();
    }

    @Override
    public boolean allowedToShow() {
        // Example: right after the first create m_firstOpen is true, so nothing is started. On a
        // later return with no collapse, the root intent from CollapseManager is started with
        // open_in_root.
        if (((m_collapsing != null && !m_collapsing) || (m_collapsing == null && !CollapseManager.getInstance().isCollapsing())) && !m_firstOpen) {
            Intent intent = CollapseManager.createRootIntent(NavMenuBlankActivity.this);
            intent.putExtra("open_in_root", true);
            startActivity(intent);
            Logger.log("restoring NavMenuBlankActivity when not collapsing - open QuotesActivity");
        }
        // Both flags are one-shot and are cleared on every show.
        m_collapsing = null;
        m_firstOpen = false;
        return super.allowedToShow();
    }

    @Override
    public boolean isFeatureBottomNavMenu() {
        return false;
    }

    @Override
    public boolean supportsTheming() {
        return true;
    }

    @Override
    public boolean allowSmsToLorvaViaAds() {
        return false;
    }

    @Override
    public boolean isHandleStartupMode() {
        return false;
    }

    @Override
    public boolean showFeedbackButton() {
        return false;
    }

    @Override
    public ActivityDescription description() {
        return new ActivityDescription(NavMenuBlankActivity.class);
    }

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        setContentView(R.layout.nav_menu_blank_activity);
        m_handler = new Handler();
        m_troubleContainer = findViewById(R.id.trouble_report_container);
        Button button = findViewById(R.id.open_navigation);
        button.setText(BaseUIUtil.formatText(AndroidResources.getString(R.string.OPEN_NAVIGATION_UDERLINED)));

        Button reportButton = findViewById(R.id.report_problems);
        reportButton.setText(BaseUIUtil.formatText(AndroidResources.getString(R.string.REPORT_PROBLEM_UDERLINED)));

        // A restored instance skips launching, so recreation from saved state does not open the
        // destination twice; m_firstOpen is set only after the launch.
        if (savedInstanceState == null) {
            openDestinationActivity(this);
            m_firstOpen = true;
        }
    }

    public void onLogUpload(View button) {
        Uploader.uploadLogs(this, null, UPLOAD_FAILED_TASK);
    }

    /**
     * Handed to the uploader; when run, it shows the upload-failed dialog on this activity.
     */
    private final Runnable UPLOAD_FAILED_TASK = new Runnable() {
        @Override
        public void run() {
            BaseUIUtil.createUploadFailedDialog(NavMenuBlankActivity.this).show();
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Cancels the pending reveal so the trouble area does not appear while paused.
        hideTroubleArea();
    }

    @Override
    public void onResumeGuarded() {
        super.onResumeGuarded();
        hideTroubleArea();
        // m_handler is created in onCreateGuarded, hence the null check.
        if (m_handler != null) {
            m_handler.postDelayed(m_showTrouble, ONE_SEC);
        }
    }

    private void hideTroubleArea() {
        if (m_handler != null) {
            m_handler.removeCallbacks(m_showTrouble);
        }
        if (m_troubleContainer != null) {
            m_troubleContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Delayed reveal posted by onResumeGuarded; it runs only if the activity stays resumed for
     * ONE_SEC.
     */
    private Runnable m_showTrouble = new Runnable() {
        @Override()
        public void run() {
            getTroubleContainer(NavMenuBlankActivity.this).setVisibility(View.VISIBLE);
            Logger.log("Trouble Aarea shown on NAV Blank !");
        }
    };
}
