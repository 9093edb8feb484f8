package zenralio.shared.control;

import org.json.JSONObject;

import java.util.UUID;

import control.LoginTelemetryManager;

import messages.MessageType;

import utils.Logger;

import zenralio.shared.persistent.PersistentSettings;

/**
 * The app's login telemetry: marks the steps of each login as check points and sends the
 * telemetry of a login to the trading server over the session (message "T").
 */
public class LoginTelemetryManagerImpl extends LoginTelemetryManager {

    /** Message type of a telemetry report. */
    public static final String TELEMETRY_MESSAGE = "T";
    /** Field holding the report (JSON text). */
    public static final int TELEMETRY_FIELD = 6200;
    /** Field holding what the report is about. */
    public static final int INFO_FIELD = 6201;

    /** Identifies this app run before any login. */
    public final String preLoginSessionId = UUID.randomUUID().toString();
    public volatile String sessionToken;
    public volatile boolean loggedIn;

    public LoginTelemetryManagerImpl() {
        super("LT: ");
        control.AppConfig.instance().setTelemetryChannel((action, info, payload) -> sendTelemetryRaw(payload, action, false));
    }

    @Override
    public String getAdvertisingId() {
        return PersistentSettings.instance != null ? PersistentSettings.instance.getAdvertisingId() : null;
    }

    @Override
    public String getPreLoginSessionId() {
        return preLoginSessionId;
    }

    @Override
    public void onSessionTokenChanged(String tm) {
        sessionToken = tm;
    }

    @Override
    public void sendTelemetryRaw(JSONObject msg, String info, boolean forceUpload) {
        MessageType report = new MessageType(TELEMETRY_MESSAGE);
        report.put(TELEMETRY_FIELD, msg.toString());
        report.put(INFO_FIELD, info);
        if (!control.AppConfig.instance().sendMessage(report, null) && forceUpload) {
            Logger.warn("LoginTelemetryManagerImpl: no session, telemetry not sent (" + info + ")");
        }
    }

    @Override
    public void onLoginPrepared() {
        postCheckPoint("login_prepared");
    }

    @Override
    public void onTelemetryReset() {
        clearCheckPoints();
    }

    @Override
    public void onLoginSent() {
        postCheckPoint("login_sent");
    }

    @Override
    public void onLoginFinished() {
        postCheckPoint("login_finished");
    }

    @Override
    public void onLoginStateChanged(boolean newState) {
        loggedIn = newState;
    }

    @Override
    public void onLoginClosed() {
        postCheckPoint("login_closed");
    }
}
