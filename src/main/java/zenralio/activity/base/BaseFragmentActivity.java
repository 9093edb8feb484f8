package zenralio.activity.base;

import androidx.fragment.app.Fragment;

import zenralio.shared.activity.base.BaseSubscription;

/**
 * Activity that hosts fragments; the fragments keep their own subscriptions. Screens with the
 * trade launchpad button get it from TradeLaunchpadActivity.
 */
public abstract class BaseFragmentActivity extends TradeLaunchpadActivity<BaseSubscription> {

    /** How the toolbar reacts to the hosted page's scrolling. */
    public enum ToolbarBehavior {
        NONE,
        DISABLED,
        ALPHA
    }

    private ToolbarBehavior m_toolbarBehavior = ToolbarBehavior.NONE;
    private Boolean m_toolbarExpanded;

    /** How the toolbar follows the shown page; expanded null keeps the toolbar as it is. */
    public void setBehaviors(ToolbarBehavior behavior, boolean animate, Boolean expanded) {
        m_toolbarBehavior = behavior != null ? behavior : ToolbarBehavior.NONE;
        if (expanded != null) {
            m_toolbarExpanded = expanded;
        }
        refreshToolbar();
    }

    public void setBehaviors(ToolbarBehavior behavior, boolean animate) {
        setBehaviors(behavior, animate, null);
    }

    public ToolbarBehavior toolbarBehavior() {
        return m_toolbarBehavior;
    }

    public Boolean toolbarExpanded() {
        return m_toolbarExpanded;
    }

    /** Removes every fragment the activity shows. */
    public void removeAllFragments() {
        final androidx.fragment.app.FragmentManager fm = getSupportFragmentManager();
        if (fm.isStateSaved()) {
            return;
        }
        final androidx.fragment.app.FragmentTransaction t = fm.beginTransaction();
        for (Fragment f : fm.getFragments()) {
            t.remove(f);
        }
        t.commitNow();
    }

    /** Theme of the activity; 0 keeps the manifest's theme. */
    public int getThemeId() {
        return 0;
    }

    /** The fragment shown in the given container, or null. */
    public Fragment fragmentIn(int containerId) {
        return getSupportFragmentManager().findFragmentById(containerId);
    }
}
