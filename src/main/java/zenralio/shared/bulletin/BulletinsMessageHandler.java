package zenralio.shared.bulletin;

/**
 * Keeps the server's bulletins and lets a viewer page through them. Screens are told about new
 * bulletins through BaseActivityCallbacks.onBulletinsUpdated(handler).
 */
public class BulletinsMessageHandler {

    /** Paging direction of the bulletin viewer. */
    public enum Action {
        NEXT,
        PREVIOUS
    }
}
