/*
 * Defines login failure reasons as shared constants and maps authentication protocol error codes
 * onto them. Each reason carries a numeric code, a message resolved through HtmlUtils and a name.
 * fromAuthCode returns a shared constant where one fits, and builds a fresh code-100 reason for
 * the security-code and internal-error cases. isUserVisible decides whether a reason is shown by
 * combining the reportable flag, the SILENT code and the message.
 */
package control;

import com.connection.auth2.AuthenticationProtocol;
import html.HtmlUtils;
import utils.Logger;
import common.BaseError;
import strings.StringUtils;

public class LoginErrorReason extends BaseError {
    /**
     * Built with reportable false and an empty message, so isUserVisible is false for it on both
     * counts.
     */
    public static final LoginErrorReason SILENT = new LoginErrorReason(90, "", "silent", false);

    public static final LoginErrorReason UNKNOWN = new LoginErrorReason(100, HtmlUtils.resolve(HtmlUtils.UNKNOWN_KEY), "unknown");
    public static final LoginErrorReason READ_ONLY_FAILED = new LoginErrorReason(200,
           HtmlUtils.resolve(HtmlUtils.READ_ONLY_FAILED_KEY), "read-only failed");
    public static final LoginErrorReason TST_FAILED = new LoginErrorReason(201,
           HtmlUtils.resolve(HtmlUtils.TST_FAILED_KEY), "TST failed");
    public static final LoginErrorReason GENERAL_LOGIN_FAILED = new LoginErrorReason(301,
               HtmlUtils.resolve(HtmlUtils.GENERAL_LOGIN_FAILED_KEY), "General Login Failed");
    public static final LoginErrorReason INVALID_CREDENTIALS = new LoginErrorReason(300,
            HtmlUtils.resolve(HtmlUtils.INVALID_CREDENTIALS_KEY), "invalid username or pwd");
    public static final LoginErrorReason DISCONNECTED_CONCURRENT = new LoginErrorReason(400,
    		HtmlUtils.resolve(HtmlUtils.DISCONNECTED_CONCURRENT_KEY), "disconnected by concurrent session");
    public static final LoginErrorReason CONNECTION_LOST = new LoginErrorReason(500,
    		HtmlUtils.resolve(HtmlUtils.CONNECTION_LOST_KEY), "connection lost");
    public static final LoginErrorReason SECURE_CONNECT_FAILED = new LoginErrorReason(510,         
                   HtmlUtils.resolve(HtmlUtils.SECURE_CONNECT_FAILED_KEY), "secure connect failed");
    public static final LoginErrorReason CERT_INVALID = new LoginErrorReason(520,
                                               HtmlUtils.resolve(HtmlUtils.CERT_INVALID_KEY), "certificate is not valid");
    public static final LoginErrorReason CERT_EXPIRED = new LoginErrorReason(530,
                                               HtmlUtils.resolve(HtmlUtils.CERT_EXPIRED_KEY), "certificate expired");

    /**
     * SILENT and TST_LOGIN_FAILED both yield the shared SILENT reason, not TST_FAILED. Any code
     * with no case falls out of the switch, is logged and yields UNKNOWN. A null code makes the
     * enum switch throw NullPointerException.
     */
    public static LoginErrorReason fromAuthCode(AuthenticationProtocol.AuthenticationErrorCode theCode) {
        switch(theCode) {
            case SILENT:
            case TST_LOGIN_FAILED:
                return SILENT;
            case  READ_ONLY_LOGIN_FAILED:
                return READ_ONLY_FAILED;
            case DISCONNECTED_BY_CONCURRENT:
                return DISCONNECTED_CONCURRENT;
            case INCORRECT_SECURITY_CODE:
                // These four cases return new instances through the (message, name) constructor,
                // so each gets code 100 and reportable true. Callers must compare them by code or
                // name, not by identity.
                return new LoginErrorReason(HtmlUtils.resolve(HtmlUtils.INCORRECT_SECURITY_CODE_KEY), "auth:incorrect security code");
            case INCORRECT_MOBILE_AUTH_APP_CODE:
                return new LoginErrorReason(HtmlUtils.resolve(HtmlUtils.INCORRECT_MOBILE_APP_CODE_KEY), "auth:incorrect security code");
            case SECURE_CODE_CARD_HAS_EXPIRED:
                return new LoginErrorReason(HtmlUtils.resolve(HtmlUtils.SECURE_CODE_CARD_EXPIRED_KEY), "auth:security code card hs expired");
            case INTERNAL_ERROR:
                return new LoginErrorReason(HtmlUtils.resolve(HtmlUtils.INTERNAL_ERROR_KEY), "auth:internal error");
        }
        Logger.warn("ErrorReason: unknown error code=" + theCode);
        return UNKNOWN;
    }

    public final boolean reportable;
    public final String detail;

    public LoginErrorReason(BaseError theCause, String theMessage){
        // Takes the code and name from the cause, or from UNKNOWN when the cause is null, and
        // appends the cause's message to theMessage. For example, the prefix "Login: " with a
        // cause whose message is "timeout" gives "Login: timeout".
        this(theCause==null?UNKNOWN.getCode():theCause.getCode(), (theMessage + (theCause ==null?"":theCause.getMessage())), (theCause ==null?UNKNOWN:theCause).getName(), true );
    }

    public LoginErrorReason(String theMessage){
        // The message doubles as the name, with code 100.
        this(100, theMessage, theMessage, true);
    }

    public LoginErrorReason(String theMessage, String theName){
        this(100, theMessage, theName, true);
    }

    public LoginErrorReason(int theCode, String theMessage, String theName){
        this(theCode, theMessage, theName, true);
    }

    public LoginErrorReason (final int theCode, final String theMessage, final String theName, final boolean theReportable){
        this(theCode, theMessage, theName, theReportable, null);
    }

    /**
     * Every other constructor ends here; detail stays null unless it is given.
     */
    public LoginErrorReason(int theCode, String theMessage, String theName, final boolean theReportable, final String theDetail) {
        super(theCode, theMessage, theName);
        this.reportable = theReportable;
        this.detail = theDetail;
    }

    @Override
    public boolean isUserVisible(){
        // All three conditions must hold: reportable is true, the code differs from SILENT's 90,
        // and the message is non-empty. So a reason built with code 90 stays hidden even when
        // reportable. A reportable reason whose key resolves to empty text is hidden too.
        return this.reportable && getCode()!=SILENT.getCode()&&!StringUtils.isEmpty(getMessage());
    }

    @Override
    public String getDetail() {
        return detail;
    }

}
