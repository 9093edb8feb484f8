package zenralio.shared.activity.login;

import com.connection.auth2.AuthProcessor;

/**
 * The login's state that the connection asks for: whether the next connection uses SSL and the
 * processor answering the current auth challenge.
 */
public interface LoginStateListener {

    void setSslEnabled(boolean sslEnabled);

    boolean isSslEnabled();

    /** The processor of the running auth exchange, or null when none runs. */
    AuthProcessor authProcessor();
}
