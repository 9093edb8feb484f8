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
}
