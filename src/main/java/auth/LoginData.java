package auth;

/**
 * The data of a login by session: user, session id, option flags and the session token.
 */
public class LoginData {

    public final String user;
    public final String session;
    public final int flags;
    public final String token;

    public LoginData(String user, String session, int flags, String token) {
        this.user = user;
        this.session = session;
        this.flags = flags;
        this.token = token;
    }

    public String getUser() {
        return user;
    }

    public String getSession() {
        return session;
    }

    public int getFlags() {
        return flags;
    }

    public String getToken() {
        return token;
    }
}
