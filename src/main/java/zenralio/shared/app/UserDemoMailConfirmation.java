package zenralio.shared.app;

/**
 * Whether a demo user confirmed their e-mail address; kept per login name.
 */
public class UserDemoMailConfirmation {

    public enum State {
        UNKNOWN,
        PENDING,
        CONFIRMED
    }

    private final String m_login;
    private final State m_state;

    public UserDemoMailConfirmation(String login, State state) {
        m_login = login;
        m_state = state != null ? state : State.UNKNOWN;
    }

    public String getLogin() {
        return m_login;
    }

    public State getState() {
        return m_state;
    }

    /** Login names compare without case. */
    public boolean matches(String login) {
        return m_login != null && m_login.equalsIgnoreCase(login);
    }

    public boolean isSameAs(UserDemoMailConfirmation other) {
        return other != null && matches(other.m_login);
    }
}
