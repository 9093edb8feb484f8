package zenralio.shared.auth.token;

/**
 * Keeps the device token the server gave this app, which a login may present instead of asking
 * for the second factor again.
 */
public class TokenManager {

    public static final TokenManager INSTANCE = new TokenManager();

    public volatile String deviceToken;

    public static TokenManager instance() {
        return INSTANCE;
    }

    /** The device token, or null. */
    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String token) {
        deviceToken = token;
    }

    public void clear() {
        deviceToken = null;
    }
}
