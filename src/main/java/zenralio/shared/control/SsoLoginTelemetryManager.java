package zenralio.shared.control;

import control.OcaListHost;

/**
 * Login telemetry of single-sign-on logins: keeps the user session id the SSO reports carry.
 */
public class SsoLoginTelemetryManager implements OcaListHost {

    public volatile String userSession;

    @Override
    public void onUserSessionChanged(String userSession) {
        this.userSession = userSession;
    }

    public String getUserSession() {
        return userSession;
    }
}
