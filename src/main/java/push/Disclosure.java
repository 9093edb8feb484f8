package push;

/**
 * Hands out the device's push token. The token comes from the push service of the device
 * (setToken); until one is known, a request fails with an error text.
 */
public class Disclosure {

    /** A push token of this device. */
    public static class Token {
        private final String m_value;

        public Token(String value) {
            m_value = value;
        }

        public String value() {
            return m_value;
        }

        @Override
        public String toString() {
            return m_value;
        }
    }

    public interface TokenCallback {
        void onTokenSuccess(Token token);

        void onTokenError(String error);
    }

    private static final Disclosure INSTANCE = new Disclosure();

    private volatile Token m_token;

    public static Disclosure instance() {
        return INSTANCE;
    }

    /** Stores the token the device's push service issued; null forgets it. */
    public void setToken(String token) {
        m_token = token != null ? new Token(token) : null;
    }

    public void requestToken(TokenCallback callback) {
        final Token token = m_token;
        if (token != null) {
            callback.onTokenSuccess(token);
        } else {
            callback.onTokenError("no push token available");
        }
    }
}
