/*
 * Defines a fixed set of logoff reasons, each pairing an integer code with a lowercase text name
 * through ExtendedEnum and printing as that name.
 */
package control;

import z8.ExtendedEnum;

/**
 * Enumeration of logoff reasons.
 */
public class LogoffReason extends ExtendedEnum {
    /**
     * Text names are used exactly as written, for example competition_cancell. toString exposes
     * them, so editing one changes every place the reason is printed.
     */
    private static final String strREGULAR = "regular";
    private static final String strAUTO_LOGOUT = "auto_logout";
    private static final String strERROR = "error";
    private static final String strAUTH_ERROR = "auth_error";
    private static final String strCOMPETITION_CANCEL = "competition_cancell";
    private static final String strMESSAGE_TIMEOUT = "message_timeout";
    private static final String strINTERRUPTED = "interrupted";
    private static final String strSSL_SWITCH = "ssl_switch";
    private static final String strPDF_NOT_ALLOWED = "pdf_not_allowed";
    private static final String strTST_ST_EXPIRED = "tst_st_expired";

    //STARTUP_MODE
    private static final String strEMAIL_VERIFY_STARTUP_MODE = "email_verify_startup_mode";
    private static final String strWEBAPP_REQUESTED = "webapp_requested";
    private static final String strDEPOSIT_FUNDS_STARTUP_MODE = "deposit_funds_startup_mode";
    private static final String strFINISH_APPLICATION_STARTUP_MODE = "finish_application_startup_mode";
    private static final String strFINISH_OTHER_SSO_STARTUP_MODE = "finish_other_sso_startup_mode";
    private static final String strOPTION_EXPIRATION_STARTUP_MODE = "option_expiration_startup_mode";
    private static final String strTRADES_STARTUP_MODE = "trades_startup_mode";

    /**
     * Kept exactly as written, promotion_notofocation, like the other names.
     */
    private static final String strPROMOTION_NOTIFICATION = "promotion_notofocation";

    private static final String strNO_LOGOFF_MESSAGE_TO_CCP = "no_logoff_message_to_ccp";

    /**
     * Codes run from 1 to 19 with no gaps. Declaration order does not follow the name groups:
     * TRADES_STARTUP_MODE takes 19, and WEBAPP_REQUESTED sits at 12 among the startup modes
     * numbered 11 to 16.
     */
    public static final LogoffReason REGULAR = new LogoffReason(1, strREGULAR);
    public static final LogoffReason AUTO_LOGOUT = new LogoffReason(2, strAUTO_LOGOUT);
    public static final LogoffReason AUTH_ERROR = new LogoffReason(3, strAUTH_ERROR);
    public static final LogoffReason ERROR = new LogoffReason(4, strERROR);
    public static final LogoffReason COMPETITION_CANCEL = new LogoffReason(5, strCOMPETITION_CANCEL);
    public static final LogoffReason MESSAGE_TIMEOUT = new LogoffReason(6, strMESSAGE_TIMEOUT);
    public static final LogoffReason INTERRUPTED = new LogoffReason(7, strINTERRUPTED);
    public static final LogoffReason SSL_SWITCH = new LogoffReason(8, strSSL_SWITCH);
    public static final LogoffReason PDF_NOT_ALLOWED = new LogoffReason(9, strPDF_NOT_ALLOWED);
    public static final LogoffReason TST_ST_EXPIRED = new LogoffReason(10, strTST_ST_EXPIRED);
    public static final LogoffReason EMAIL_VERIFY_STARTUP_MODE = new LogoffReason(11, strEMAIL_VERIFY_STARTUP_MODE);
    public static final LogoffReason WEBAPP_REQUESTED = new LogoffReason(12, strWEBAPP_REQUESTED);
    public static final LogoffReason DEPOSIT_FUNDS_STARTUP_MODE = new LogoffReason(13, strDEPOSIT_FUNDS_STARTUP_MODE);
    public static final LogoffReason FINISH_APPLICATION_STARTUP_MODE = new LogoffReason(14, strFINISH_APPLICATION_STARTUP_MODE);
    public static final LogoffReason FINISH_OTHER_SSO_STARTUP_MODE = new LogoffReason(15, strFINISH_OTHER_SSO_STARTUP_MODE);
    public static final LogoffReason OPTION_EXPIRATION_STARTUP_MODE = new LogoffReason(16, strOPTION_EXPIRATION_STARTUP_MODE);
    public static final LogoffReason PROMOTION_NOTIFICATION = new LogoffReason(17, strPROMOTION_NOTIFICATION);
    public static final LogoffReason NO_LOGOFF_MESSAGE_TO_CCP = new LogoffReason(18, strNO_LOGOFF_MESSAGE_TO_CCP);
    public static final LogoffReason TRADES_STARTUP_MODE = new LogoffReason(19, strTRADES_STARTUP_MODE);


    /**
     * Delegates to ExtendedEnum.getName(), so string concatenation and logging show the name given
     * to the constructor rather than the code.
     */
    public String toString() {
        return getName();
    }

    /**
     * The constructor is public, so reasons outside these constants can be created; nothing here
     * checks a code or name for duplicates.
     */
    public LogoffReason(int value, String name) {
        super(value, name);
    }
}
