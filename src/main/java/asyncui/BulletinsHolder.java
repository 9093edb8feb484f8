package asyncui;

/**
 * The server bulletins of the session (AppHostContext.bulletins).
 */
public interface BulletinsHolder {
    int getUnreadCount();
}
