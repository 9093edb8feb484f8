package zenralio.activity.navmenu;

/**
 * What the navigation menus register for: platform changes that call for a menu refresh.
 */
public final class PlatformRegistry {
    private PlatformRegistry() {
    }

    /** A menu that refreshes on platform changes; shouldRetain keeps it registered after one. */
    public interface Listener {
        void onRefresh();

        boolean shouldRetain();
    }
}
