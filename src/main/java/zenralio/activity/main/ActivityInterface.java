/*
 * Adapts a RootContainerActivity to the host interface its base activity logic calls: navigation
 * refreshes reach the bottom menu only when it is a NavMenuAdapter, and telemetry notification is
 * off.
 */
package zenralio.activity.main;

import zenralio.activity.base.BaseActivity;
import zenralio.activity.navmenu.NavMenuAdapter;

public class ActivityInterface extends BaseActivity.ActivityInterfaceBase {
    public final RootContainerActivity rootActivity;

    public ActivityInterface(RootContainerActivity root) {
        // ActivityInterfaceBase is an inner class of BaseActivity, so root becomes its enclosing
        // instance.
        root.super();
        rootActivity = root;
    }

    @Override
    public void refreshNavigation() {
        if (rootActivity.getBottomNavigationMenu() instanceof NavMenuAdapter) {
            ((NavMenuAdapter) rootActivity.getBottomNavigationMenu()).refreshItems();
        }
    }

    @Override
    public boolean notifiesTelemetry() {
        return false;
    }
}
