package zenralio.shared.app;

/**
 * Facts about the current session the bridge answers: whether the app is online (logged in to the
 * trading server) and whether the user logged in through a partner.
 */
public class SessionState {

    public static final SessionState INSTANCE = new SessionState();

    public volatile boolean partner;

    public boolean isOnline() {
        return AppContext.getInstance().isLoggedIn();
    }

    /** The session is logged in and ready for requests. */
    public boolean isReady() {
        return AppContext.getInstance().isLoggedIn();
    }

    public boolean isPartner() {
        return partner;
    }
}
