package zenralio.activity.base;

import android.app.Activity;
import android.view.View;

import events.ActivityEvents;
import zenralio.activity.navmenu.NavigationDrawer;

/**
 * Screen logic shared by the app's activities: the navigation drawer, the page-config menu and
 * the app events that the screen on top handles (import dialog, paper-account disclaimer,
 * application completion sheet).
 */
public class BaseActivityLogic {

    /** What the logic needs from its activity. */
    public interface ActivityHost {
        BaseActivity activity();

        default void refreshNavigation() {
        }

        default boolean notifiesTelemetry() {
            return true;
        }
    }

    private final ActivityHost m_host;
    private NavigationDrawer m_navigationDrawer;

    public BaseActivityLogic(ActivityHost host) {
        m_host = host;
    }

    public ActivityHost host() {
        return m_host;
    }

    public BaseActivity activity() {
        return m_host.activity();
    }

    public NavigationDrawer getNavigationDrawer() {
        return m_navigationDrawer;
    }

    /** Builds the navigation drawer over the activity's drawer view. */
    public NavigationDrawer createPanelController(View view, BaseActivity activity) {
        return new NavigationDrawer(view, activity);
    }

    public void setupNavigationDrawer(View view) {
        m_navigationDrawer = createPanelController(view, activity());
    }

    public void onFragmentAttached() {
        m_host.refreshNavigation();
    }

    /** The page-config menu icon follows the items of the screen. */
    public void refreshConfigMenu() {
        final BaseActivity a = activity();
        if (a != null) {
            a.invalidateOptionsMenu();
        }
    }

    /** Handles the events that waited for a screen. */
    public void onResume() {
        for (ActivityEvents.Event event : ActivityEvents.take()) {
            handleEvent(event);
        }
    }

    public void handleEvent(ActivityEvents.Event event) {
        final BaseActivity a = activity();
        if (a == null) {
            return;
        }
        switch (event.type) {
            case IMPORT_DIALOG_NEEDED:
                if (shouldShowImportDialog()) {
                    onImportDialogNeeded();
                }
                break;
            case NO_PAPER_ACCOUNT_DISCLAIMER:
                a.onNoPaperAccountDisclaimerDialogNeeded(this);
                break;
            case COMPLETE_APPLICATION:
                showCompletionSheet(a);
                break;
            default:
                break;
        }
    }

    /** True when the screen wants the import dialog. */
    public boolean shouldShowImportDialog() {
        return true;
    }

    /** Shows the import dialog; true when it was shown. */
    public boolean onImportDialogNeeded() {
        return false;
    }

    /** Shows the "complete your application" sheet where the app variant has one. */
    public void showCompletionSheet(Activity activity) {
    }
}
