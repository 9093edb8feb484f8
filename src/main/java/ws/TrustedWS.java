package ws;

/**
 * Texts of the login errors the trading server reports by code. A text may hold %s slots
 * (filled by format) and the ${mobileTws} token (the app's name, filled by replaceToken).
 */
public final class TrustedWS {

    private TrustedWS() {
    }

    public static final String SSL_REQUIRED = "This user must connect over a secure (SSL) connection.";
    public static final String INVALID_CREDENTIALS = "Invalid username or password.";
    public static final String INVALID_PROD_PAPER_CHOICE = "The chosen trading mode (live or paper) is not valid for this user.";
    public static final String NO_PAPER_MAPPING = "This user has no paper trading account.%sOpen one%s in the account settings.%s";
    public static final String MULTIPLE_PAPER_ERROR = "This user has more than one paper trading account.";
    public static final String PAPER_DISALLOWED = "Paper trading is not allowed for this user.";
    public static final String PROD_INVALID_FOR_PAPER = "This live user cannot log in to paper trading in ${mobileTws}.";
    public static final String UNCONFIRMED_EMAIL = "Please confirm your e-mail address before logging in.";

    /** The app's name put in place of the ${mobileTws} token. */
    public static volatile String appName = "the app";

    public static String getText(String key) {
        return key;
    }

    /** The text with its %s slots filled in order. */
    public static String format(String key, Object... args) {
        return String.format(getText(key), args);
    }

    /** The text with every occurrence of the token replaced by the app's name. */
    public static String replaceToken(String text, String token) {
        return text == null ? null : text.replace(token, appName);
    }
}
