package login;

/**
 * The e-mail and password a user signed in to the demo with, remembered on the device.
 */
public class UserCredentialsForDemoEmail {

    /** How the demo user signs in with the e-mail. */
    public enum UserEmailLoginType {
        PASSWORD("P"),
        LINK("L");

        private final String m_code;

        UserEmailLoginType(String code) {
            m_code = code;
        }

        public String code() { return m_code; }

        /** The type of a stored code; an unknown or missing code gives PASSWORD. */
        public static UserEmailLoginType findByCode(String code) {
            for (UserEmailLoginType t : values()) {
                if (t.m_code.equals(code)) {
                    return t;
                }
            }
            return PASSWORD;
        }
    }

    private final String m_email;
    private final String m_password;
    private final String m_name;
    private final boolean m_current;
    private final UserEmailLoginType m_loginType;

    public UserCredentialsForDemoEmail(String email, String password, String name, boolean current) {
        this(email, password, name, current, UserEmailLoginType.PASSWORD);
    }

    public UserCredentialsForDemoEmail(String email, String password, String name, boolean current, UserEmailLoginType loginType) {
        m_email = email;
        m_password = password;
        m_name = name;
        m_current = current;
        m_loginType = loginType == null ? UserEmailLoginType.PASSWORD : loginType;
    }

    public String getEmail() { return m_email; }
    public String getPassword() { return m_password; }
    public String getName() { return m_name; }
    public boolean isCurrent() { return m_current; }
    public UserEmailLoginType getLoginType() { return m_loginType; }

    @Override
    public String toString() {
        return m_email;
    }
}
