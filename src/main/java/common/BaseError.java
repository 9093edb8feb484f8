package common;

/**
 * An error the app can show or report: a numeric code, a display message (the alert title), a name
 * (the alert message, also used in logs) and an optional detail.
 */
public class BaseError {

    public final int code;
    public final String message;
    public final String name;

    public BaseError(int code, String message, String name) {
        this.code = code;
        this.message = message;
        this.name = name;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getName() {
        return name;
    }

    public String getAlertTitle() {
        return message;
    }

    public String getAlertMessage() {
        return name;
    }

    /** Shown to the user only when it has a message. */
    public boolean isUserVisible() {
        return message != null && !message.isEmpty();
    }

    /** Errors the user can see can be dismissed by the user. */
    public boolean canDismiss() {
        return isUserVisible();
    }

    /** The text that describes the error in reports. */
    public String getErrorText() {
        return message != null && !message.isEmpty() ? message : name;
    }

    public String getDetail() {
        return null;
    }

    /** The login with the trusted-session token failed. */
    public boolean isTstError() {
        return code == control.LoginErrorReason.TST_FAILED.code;
    }

    /** Another session of the user took over (a concurrent login). */
    public boolean isCompetition() {
        return code == control.LoginErrorReason.DISCONNECTED_CONCURRENT.code;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + code + ", " + name + "]";
    }
}
