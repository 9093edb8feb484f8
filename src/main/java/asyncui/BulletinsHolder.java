package asyncui;

/**
 * The server bulletins of the session (AppHostContext.bulletins).
 */
public interface BulletinsHolder {
    int getUnreadCount();

    /** The bulletins themselves (the app's bulletins handler). */
    default zenralio.shared.bulletin.BulletinsMessageHandler bulletinsHandler() {
        return zenralio.shared.bulletin.BulletinsMessageHandler.instance();
    }

    /** Nothing to show: no bulletin came (the toolbar then shows no bulletin icon). */
    default boolean isHidden() {
        return !bulletinsHandler().hasBulletins();
    }
}
