package zenralio.shared.app;

import zenralio.shared.auth.token.AccessToken;

/** Holds the partner access token of the session; null until one is set, and after logout. */
public final class TokenStore {
    public static final TokenStore INSTANCE = new TokenStore();

    private volatile AccessToken m_token;

    private TokenStore() {
    }

    public AccessToken getToken() {
        return m_token;
    }

    public void setToken(AccessToken token) {
        m_token = token;
    }

    public void clear() {
        m_token = null;
    }
}
