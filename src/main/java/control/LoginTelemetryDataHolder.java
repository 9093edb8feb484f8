/*
 * Carries one login telemetry report from the code that builds it to the code that reads it. Each
 * with method sets one field and returns the same object, so a report can be built in one chained
 * expression, and the getters read the fields back. The fields are also public and can be set
 * directly without the chain.
 */
package control;

import java.util.ArrayList;
import java.util.List;

/**
 * One telemetry report of the login: its kind, outcome, reason, the screen it is about, the SSO
 * and auth details, and the check points it carries.
 */
public class LoginTelemetryDataHolder {

    /** Kinds of report; each is sent under its own action name. */
    public enum TelemetryType {
        LOGIN("login"),
        SCREEN("screen"),
        SSO("sso");

        /**
         * The action name the report goes under, e.g. "screen" for SCREEN; this field and action()
         * return the same value.
         */
        public final String action;

        TelemetryType(String action) {
            this.action = action;
        }

        public String action() {
            return action;
        }
    }

    /**
     * A report built without withType counts as a login report.
     */
    public TelemetryType type = TelemetryType.LOGIN;
    public boolean success;
    public String reason;
    public String screen;
    public String sso;
    public String authInfo;
    public List<LoginTelemetryManager.CheckPoint> checkPoints = new ArrayList<>();

    public LoginTelemetryDataHolder withType(TelemetryType type) {
        this.type = type;
        return this;
    }

    public LoginTelemetryDataHolder withSuccess(boolean success) {
        this.success = success;
        return this;
    }

    public LoginTelemetryDataHolder withReason(String reason) {
        this.reason = reason;
        return this;
    }

    public LoginTelemetryDataHolder withScreen(String screen) {
        this.screen = screen;
        return this;
    }

    public LoginTelemetryDataHolder withSso(String sso) {
        this.sso = sso;
        return this;
    }

    public LoginTelemetryDataHolder withAuthInfo(String authInfo) {
        this.authInfo = authInfo;
        return this;
    }

    public LoginTelemetryDataHolder withCheckPoints(List<LoginTelemetryManager.CheckPoint> checkPoints) {
        // Stores the given list itself, not a copy, so later changes by the caller show in
        // getCheckPoints. Passing null replaces the empty default list with null.
        this.checkPoints = checkPoints;
        return this;
    }

    public TelemetryType getType() {
        return type;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getReason() {
        return reason;
    }

    public String getScreen() {
        return screen;
    }

    public String getSso() {
        return sso;
    }

    public String getAuthInfo() {
        return authInfo;
    }

    public List<LoginTelemetryManager.CheckPoint> getCheckPoints() {
        return checkPoints;
    }
}
