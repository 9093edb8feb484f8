/*
 * Defines login error reasons known by numeric code, each registered in a shared table as it is
 * constructed so that fromCode can look it up. Static predicates classify any BaseError by
 * comparing codes. getAlertTitle builds special titles for the paper-mapping and prod-for-paper
 * codes. Instances also carry mutable extras (a second detail, a help link and a dismissible flag)
 * set through chaining setters.
 */
package control;

import java.util.Hashtable;

import common.BaseError;
import strings.StringUtils;

import ws.TrustedWS;

public class ServerError extends LoginErrorReason {
    
    /**
     * Declared before the constants so it exists when their constructors register them; placed
     * below them, it would still be null during class initialization.
     */
    public static final Hashtable codeRegistry = new Hashtable();
    
    public static final ServerError SSL_REQUIRED                = new ServerError(100, TrustedWS.getText(TrustedWS.SSL_REQUIRED), "nse user requires ssl", true);
    public static final ServerError TST_EXPIRED                 = new ServerError(101, "", "TST expired", false);
    public static final ServerError INVALID_CREDENTIALS2        = new ServerError(1, TrustedWS.getText(TrustedWS.INVALID_CREDENTIALS), "invalid username or pwd", true);
    public static final ServerError INVALID_PROD_PAPER_CHOICE   = new ServerError(14, TrustedWS.getText(TrustedWS.INVALID_PROD_PAPER_CHOICE), "prod/paper invalid choice", true);
    public static final ServerError NO_PAPER_MAPPING            = new ServerError(15, TrustedWS.getText(TrustedWS.NO_PAPER_MAPPING), "no paper mapping", true);
    public static final ServerError MULTIPLE_PAPER_ERROR        = new ServerError(16, TrustedWS.getText(TrustedWS.MULTIPLE_PAPER_ERROR), "multiple paper error", true);
    /**
     * Codes 17, 18 and 19 share one text and message, but each gets its own registry entry.
     */
    public static final ServerError PAPER_DISALLOWED_17         = new ServerError(17, TrustedWS.getText(TrustedWS.PAPER_DISALLOWED), "paper trading is not allowed", true);
    public static final ServerError PAPER_DISALLOWED_18         = new ServerError(18, TrustedWS.getText(TrustedWS.PAPER_DISALLOWED), "paper trading is not allowed", true);
    public static final ServerError PAPER_DISALLOWED_19         = new ServerError(19, TrustedWS.getText(TrustedWS.PAPER_DISALLOWED), "paper trading is not allowed", true);
    public static final ServerError PROD_INVALID_FOR_PAPER      = new ServerError(20, TrustedWS.getText(TrustedWS.PROD_INVALID_FOR_PAPER), "prod is invalid for paper user", true);
    public static final ServerError UNCONFIRMED_EMAIL           = new ServerError(22, TrustedWS.getText(TrustedWS.UNCONFIRMED_EMAIL), "unconfirmed email", true);
    
    public static final ServerError OUT_OF_RESOURCES            = new ServerError(200, "", "out of resources", false);
    public static final ServerError STATUS_102               = new ServerError(102, true);
    public static final ServerError STATUS_103               = new ServerError(103, true);
    
    
    public String detail2;
    public String helpUrl;
    public boolean dismissible;
    
    /**
     * The first instance built for a code stays registered. Later instances with that code, such
     * as copies from copyWithDetail, are not added.
     */
    public ServerError(int code, String alertTitle, String alertMessage, boolean canDismiss, String detailMessage) {
        super(code, alertTitle, alertMessage, canDismiss, detailMessage);
        Integer codeKey = Integer.valueOf(code);
        if (!codeRegistry.containsKey(codeKey))
            codeRegistry.put(codeKey, this);
    }
    
    public ServerError(int code, String alertTitle, String alertMessage, boolean canDismiss) {        
        this(code, alertTitle, alertMessage, canDismiss, (String)null);
    } 
    
    /**
     * Passes true to the base as canDismiss, with no alert title, and keeps the given flag only in
     * the dismissible field that isDismissible returns.
     */
    public ServerError(int code, boolean canDismiss) {
        this(code, null, "", true, (String)null);
        this.dismissible = canDismiss;
    }

    /**
     * A null or unregistered code gives null.
     */
    public static ServerError fromCode(Integer code) {
        if (code != null && codeRegistry.containsKey(code)) {
            return (ServerError)codeRegistry.get(code);
        }
        return null;
    }

    /** True for a refused login (wrong user name or password). */
    public static boolean isLoginFailure(BaseError reason) {
        if (reason == null)
            return false;
        // Compares codes only, so any BaseError with a matching code counts. The UNKNOWN code
        // counts only for LoginErrorReason instances that are not ServerError.
        return reason.getCode() == INVALID_CREDENTIALS2.getCode() || reason.getCode() == LoginErrorReason.INVALID_CREDENTIALS.getCode()
                || reason.getCode() == LoginErrorReason.GENERAL_LOGIN_FAILED.getCode()
                || (reason instanceof LoginErrorReason && !(reason instanceof ServerError) && reason.getCode() == LoginErrorReason.UNKNOWN.getCode());
    }

    public static boolean isProdInvalid(BaseError reason) {
        if (reason == null)
            return false;
        return reason.getCode() == ServerError.INVALID_PROD_PAPER_CHOICE.getCode();
    }
    
    public static boolean isPaperNotAllowed(BaseError reason) {
        if (reason == null)
            return false;
        // Covers the prod/paper choice code 14 as well as code 20.
        return isProdInvalid(reason) || (reason.getCode() == ServerError.PROD_INVALID_FOR_PAPER.getCode());
    }
    
    /**
     * Returns a new instance carrying the detail; detail2, helpUrl and dismissible are not copied.
     */
    public static ServerError copyWithDetail(ServerError orig, String detail) {
        return new ServerError(orig.getCode(), orig.getAlertTitle(), orig.getAlertMessage(), orig.canDismiss(), detail);
    }

    @Override
    public String getAlertTitle() {               
        // For the no-paper-mapping code the detail is read as a link target. With one, the text
        // wraps it in an HTML anchor and uses <br/> breaks; without one, it uses a newline and no
        // link markup.
        if (this.getCode() == ServerError.NO_PAPER_MAPPING.getCode()) {
            String url = this.getDetail();
            String link;
            String lineBreak;
            String linkEnd;
            if (StringUtils.isNotEmpty(url)) {
                link = "<a href=\"" + url + "\">";
                lineBreak = "<br/>";
                linkEnd = "</a>";
            } else {
                link = "";
                lineBreak = "\n";
                linkEnd = "";
            }
            return TrustedWS.format(TrustedWS.NO_PAPER_MAPPING, lineBreak, link, linkEnd);
        } else if (this.getCode() == ServerError.PROD_INVALID_FOR_PAPER.getCode()) {
            return TrustedWS.replaceToken(super.getAlertTitle(), "${mobileTws}");
        } else {
            return super.getAlertTitle();
        }
    }
    
    /**
     * Changes this instance and returns it, so calling it on a shared constant changes that
     * constant for every user.
     */
    public ServerError withDetail(String detail2) {
        this.detail2 = detail2;
        return this;
    }
    
    public String getDetail2() {
        return detail2;
    }

    public boolean isDismissible() {
        return dismissible;
    }
    
    public ServerError withHelpUrl(String url) {
        this.helpUrl = url;
        return this;
    }
    
    public String getHelpUrl() {
        return this.helpUrl;
    }
}
