package control;

/**
 * Follows the user session: told when the session id (the session's start time) changes, or null
 * when there is none.
 */
public interface OcaListHost {

    void onUserSessionChanged(String userSession);
}
