package login;

/**
 * Wire ids of the fields of the "A" (login) messages. FieldTags builds its login tags from these.
 */
public final class LoginTags {

    private LoginTags() {
    }

    // request fields
    public static final String PRODUCTS = "6000";
    public static final String AUTH_PARAMS = "6001";
    public static final String MOBILE_TOKEN = "6002";
    public static final String MESSAGE_ID = "6003";
    public static final String AUTH_BYTES = "6004";
    public static final String COMPETING_STATE = "6005";
    public static final String PROTOCOL = "6006";
    public static final String SHARED_KEY = "6007";
    public static final String NEW_USERNAME = "6008";
    public static final String SEC_DEV_INDEX = "6009";
    public static final String HOST = "6010";
    public static final String USERNAME = "6011";
    public static final String SESSION_TOKEN = "6012";
    public static final String SERVER_NAME = "6013";
    public static final String RESUME_PARAMS = "6014";
    public static final String AUTH_NONCE = "6015";
    public static final String CLIENT_VERSION = "6016";
    public static final String STATS = "6017";
    public static final String REQUEST_ID = "6018";
    public static final String RESERVED_H = "6019";
    public static final String RESET_PAGE = "6020";
    public static final String BINARY = "6021";
    public static final String SIMULATED = "6022";
    public static final String OVERRIDE = "6023";
    public static final String TEXT_OFF = "6024";
    public static final String SSO_ENTITY = "6025";
    public static final String READ_ONLY = "6026";
    public static final String SEC_DEV_TYPE = "6027";
    public static final String TLS_VERSION = "6028";
    public static final String OAUTH_SERVER = "6029";
    public static final String CONTINUUM_ENTITY = "6030";
    public static final String REGION = "6031";
    public static final String AUTH_PROTOCOL = "6032";
    /** The second-factor code the user entered. */
    public static final String SECOND_FACTOR_CODE = "6033";

    // reply fields
    public static final String SUCCESS = "6100";
    public static final String FAILURE = "6101";
    public static final String FAILURE_TEXT = "6102";
    public static final String DONT_RESET_PAGE = "6103";
    public static final String FAILURE_DETAIL = "6104";
    public static final String ERROR_CODE = "6105";
    public static final String HELP_URL = "6106";
    /** Challenge nonce sent by the server; the client answers with AUTH_BYTES. */
    public static final String CHALLENGE = "6107";
    /** The server asks for the second factor; the value names the device kind. */
    public static final String SECOND_FACTOR = "6108";
    /** The challenge the device authenticator answers (second factor of kind SECOND_FACTOR_AUTHENTICATOR). */
    public static final String SECOND_FACTOR_CHALLENGE = "6109";
    /** The server's checksum of that challenge. */
    public static final String SECOND_FACTOR_VERIFIER = "6122";
    /** Second-factor kinds: a code from the user's device, or the answer of the app's device authenticator. */
    public static final String SECOND_FACTOR_DEVICE_CODE = "M";
    public static final String SECOND_FACTOR_AUTHENTICATOR = "K";

    // login info fields of a successful reply
    public static final String INFO_ACCOUNTS = "6110";
    public static final String INFO_SESSION_TOKEN = "6111";
    public static final String INFO_USER = "6112";
    public static final String INFO_SERVER_VERSION = "6113";
    public static final String INFO_PAPER = "6114";
    public static final String INFO_DISPLAY_NAME = "6115";
    public static final String INFO_SESSION_ID = "6116";
    public static final String INFO_TOKEN_EXPIRY = "6117";
    public static final String INFO_READ_ONLY = "6118";
    public static final String INFO_SERVER_TIME = "6119";
    public static final String INFO_BASE_CURRENCY = "6120";
    public static final String INFO_EXTRA = "6121";
    /** The feature switches the server grants the session, a "name=1,name2=0" list (AppFeatures.setAll). */
    public static final String INFO_FEATURES = "6123";
    /** "1" when the user's account is verified (FieldTags.L). */
    public static final String INFO_VERIFIED = "6135";
    /** "1" when the user may open (complete) an account (FieldTags.db). */
    public static final String INFO_ELIGIBLE = "6143";

    // single sign-on parameters of the logged-in session ("S" request and reply)
    public static final String SSO_TYPE = "6300";
    public static final String SSO_URL = "6301";
    public static final String SSO_TOKEN = "6302";
    public static final String SSO_USER = "6303";
    public static final String SSO_ERROR = "6304";

    // new password for a password-reset session ("N" request and reply, allowed before login)
    public static final String RESET_SESSION = "6400";
    public static final String NEW_PASSWORD = "6401";
    public static final String RESET_ERROR = "6402";
}
