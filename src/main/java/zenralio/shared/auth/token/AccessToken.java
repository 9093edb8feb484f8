package zenralio.shared.auth.token;

/** The access token a partner build signs in with, and the region it was issued for. */
public class AccessToken {
    private final String m_value;
    private final String m_region;

    public AccessToken(String value, String region) {
        m_value = value;
        m_region = region;
    }

    public String getValue() {
        return m_value;
    }

    public String getRegion() {
        return m_region;
    }
}
