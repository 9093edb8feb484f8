package zenralio.shared.control;

import control.OcaListHost;

/**
 * Login telemetry of auth-code (OAuth) logins: keeps the user session id their reports carry.
 */
public class OauthDhTelemetryManager implements OcaListHost {

    public volatile String userSession;

    @Override
    public void onUserSessionChanged(String userSession) {
        this.userSession = userSession;
    }

    public String getUserSession() {
        return userSession;
    }
}
