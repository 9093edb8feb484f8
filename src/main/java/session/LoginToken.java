package session;

/**
 * A one-time code that starts a login without the password (for example a REST auth code handed
 * to the app at start), with the region whose server issued it.
 */
public interface LoginToken extends java.io.Serializable {

    String code();

    String region();

    /** A code is usable when it is not empty. */
    boolean isValid();
}
