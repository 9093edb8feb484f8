/*
 * Turns text keys into display text. resolve asks the installed PlatformLang for a translation of
 * a key, falls back to the key itself when there is none, then fills the ${...} placeholders with
 * values built from the company name. The language and the company name are shared static state,
 * both volatile. setLang and setCompanyName should run before texts are resolved, since earlier
 * calls get the key's own text or the default name. format builds on resolve to put arguments in,
 * and the remaining one-line methods are aliases of resolve, format, substitute or
 * replacePlaceholders.
 */
package html;

import lang.PlatformLang;

/**
 * The app's platform texts. Each key's value is the plain English text; the installed
 * PlatformLang (setLang) may give a translated text for the key. Texts may hold placeholders such
 * as ${companyName}, which resolve() fills in.
 */
public final class HtmlUtils {

    /**
     * Each constant is both the lookup key and the fallback text, because resolve returns the key
     * itself when no translation comes back. Keys with the same value, such as CANCEL_LABEL_KEY
     * and cancelButton, therefore always resolve to the same text.
     */
    public static final String ASSIGNED_LABEL_KEY = "Assigned";
    public static final String AUTOEXERCISE_LABEL_KEY = "Auto exercise";
    public static final String BAG_NAME = "Combo";
    public static final String BOND_NAME = "Bond";
    public static final String BUY_LABEL_KEY = "Buy";
    public static final String BUY_LONG_KEY = "Buy to open";
    public static final String BUY_SHORT_KEY = "B";
    public static final String CALL_LABEL = "Call";
    public static final String CANCEL_LABEL_KEY = "Cancel";
    public static final String CERT_EXPIRED_KEY = "The server certificate has expired";
    public static final String CERT_INVALID_KEY = "The server certificate is not valid";
    public static final String CFD_LABEL = "CFD";
    public static final String CLOSED_LABEL = "Closed";
    public static final String COMMODITY_LABEL = "CMDTY";
    public static final String COMMODITY_NAME = "Commodity";
    public static final String CONNECTION_LOST_KEY = "Connection lost";
    public static final String CRYPTO_NAME = "Crypto";
    public static final String DEFAULT_MESSAGE = "Request failed";
    public static final String DEFAULT_NAME = "Other";
    public static final String DISCONNECTED_CONCURRENT_KEY = "Disconnected: the same user logged in elsewhere";
    public static final String DIVEST_LABEL_KEY = "Divest";
    public static final String ERROR_CODE = "Error";
    public static final String EXCHANGE_LABEL_KEY = "Exchange";
    public static final String EXCHANGE_SHORT_KEY = "X";
    public static final String EXERCISE_LABEL_KEY = "Exercise";
    public static final String EXERCISE_SHORT_KEY = "E";
    public static final String EXPIRED_LABEL_KEY = "Expired";
    public static final String FOREX_LABEL = "FX";
    public static final String FOREX_NAME = "Forex";
    public static final String FUND_NAME = "Fund";
    public static final String FUTURES_NAME = "Futures";
    public static final String FUTURES_OPTIONS_NAME = "Futures Options";
    public static final String GENERAL_LOGIN_FAILED_KEY = "Login failed";
    public static final String INCORRECT_MOBILE_APP_CODE_KEY = "Incorrect mobile app code";
    public static final String INCORRECT_SECURITY_CODE_KEY = "Incorrect security code";
    public static final String INDEX_LABEL = "IND";
    public static final String INDEX_NAME = "Index";
    public static final String INDEX_OPTION_NAME = "Index Options";
    public static final String INTENT_TO_DELIVER_LABEL_KEY = "Intent to deliver";
    public static final String INTENT_TO_RECEIVE_LABEL_KEY = "Intent to receive";
    public static final String INTERNAL_ERROR_KEY = "Internal error";
    public static final String INVALID_CREDENTIALS_KEY = "Invalid username or password";
    public static final String INVEST_LABEL_KEY = "Invest";
    public static final String LAPSE_LABEL_KEY = "Lapse";
    public static final String LOGIN_MESSAGE_ACTION = "View";
    public static final String LOGIN_MESSAGE_DISMISS = "Dismiss";
    public static final String LOGIN_MESSAGE_TEXT = "You have new messages";
    public static final String LOGIN_MESSAGE_TITLE = "Messages";
    public static final String MARKET_VALUE = "Market Value";
    public static final String MD_BID_ONLY = "Bid only";
    public static final String MD_DELAYED = "Delayed";
    public static final String MD_DELAYED_FROZEN = "Delayed frozen";
    public static final String MD_DERIVED = "Derived";
    public static final String MD_FROZEN = "Frozen";
    public static final String MD_INDICATIVE = "Indicative";
    public static final String MD_NOT_SUBSCRIBED = "Not subscribed";
    public static final String MD_PREVIOUS_CLOSE = "Previous close";
    public static final String MD_PREVIOUS_CLOSE_DELAYED = "Previous close delayed";
    public static final String MD_REALTIME = "Real-time";
    public static final String MD_SNAPSHOT = "Snapshot";
    public static final String MD_VENDOR_ONLY = "Vendor only";
    public static final String NETTING_LABEL_KEY = "Netting";
    public static final String NO_STRIKE_LABEL = "No strike";
    public static final String OPTIONS_NAME = "Options";
    public static final String ORTH_LABEL = "Outside regular trading hours";
    public static final String OVERNIGHT_LABEL = "Overnight";
    public static final String PUT_LABEL = "Put";
    public static final String READ_ONLY_FAILED_KEY = "Read-only login failed";
    public static final String REBALANCE_LABEL_KEY = "Rebalance";
    public static final String REQUEST_TO_DELIVER_LABEL_KEY = "Request to deliver";
    public static final String RTH_LABEL = "Regular trading hours";
    public static final String SECURE_CODE_CARD_EXPIRED_KEY = "Security code card expired";
    public static final String SECURE_CONNECT_FAILED_KEY = "Secure connection failed";
    public static final String SELL_LABEL_KEY = "Sell";
    public static final String SELL_LONG_KEY = "Sell to close";
    public static final String SELL_SHORT_KEY = "S";
    public static final String STOCK_LABEL = "STK";
    public static final String STOCK_NAME = "Stock";
    public static final String TST_FAILED_KEY = "Session token login failed";
    public static final String UNKNOWN_KEY = "Unknown error";
    public static final String WARRANT_LABEL = "WAR";
    public static final String WARRANT_NAME = "Warrant";
    public static final String cancelButton = "Cancel";
    /**
     * With no translation and the default company name, resolve gives "Try the demo of Example
     * Markets without an account".
     */
    public static final String demoMessage = "Try the demo of ${companyName} without an account";
    public static final String demoTitle = "Demo";
    public static final String positiveLabel = "OK";
    public static final String progressMessage = "Logging in...";
    public static final String retryButton = "Retry";
    public static final String retryMessage = "The connection failed. Retry?";
    public static final String retryTitle = "Connection failed";
    public static final String signInMessage = "Sign in to ${companyName}";

    /**
     * placeholderValue matches these strings literally, braces and all, and replacePlaceholders
     * handles only these three; any other ${...} in a text stays as it is.
     */
    public static final String COMPANY_NAME_PLACEHOLDER = "${companyName}";
    public static final String MOBILE_APP_PLACEHOLDER = "${mobileTws}";
    public static final String KEY_APP_PLACEHOLDER = "${keyApp}";

    /**
     * A null language means no translation, so resolve returns the key's text.
     */
    private static volatile PlatformLang s_lang;
    /**
     * Stays in use until setCompanyName receives a non-empty name.
     */
    private static volatile String s_companyName = "Example Markets";

    private HtmlUtils() {
    }

    public static void setLang(PlatformLang lang) {
        s_lang = lang;
    }

    public static PlatformLang getLang() {
        return s_lang;
    }

    public static void setCompanyName(String companyName) {
        // A null or empty name is ignored, so the name can be replaced but never cleared.
        if (companyName != null && !companyName.isEmpty()) {
            s_companyName = companyName;
        }
    }

    public static String getCompanyName() {
        return s_companyName;
    }

    /** The text for the key (translated when the platform has it), placeholders filled. */
    public static String resolve(String key) {
        if (key == null) {
            return null;
        }
        String text = null;
        // Read once into a local so that a setLang on another thread cannot change it between the
        // null check and the lookup.
        PlatformLang lang = s_lang;
        if (lang != null) {
            try {
                text = lang.lookup(key);
            } catch (RuntimeException ignored) {
                // A platform without resources yet: the key's own text is used.
            }
        }
        // A lookup that returns null falls back to the key just as a thrown lookup does, and
        // placeholders are filled in either case.
        return replacePlaceholders(text != null ? text : key);
    }

    /**
     * getText, getString, get, text and getMessage all return exactly what resolve returns.
     */
    public static String getText(String key) {
        return resolve(key);
    }

    public static String getString(String key) {
        return resolve(key);
    }

    public static String get(String key) {
        return resolve(key);
    }

    public static String text(String key) {
        return resolve(key);
    }

    public static String getMessage(String key) {
        return resolve(key);
    }

    /**
     * The text for the key (or the text itself) with the arguments put in: "{0}", "{1}" ... are
     * replaced in order, or, for texts without them, %s-style formats are applied.
     */
    public static String format(String keyOrText, Object... args) {
        String text = resolve(keyOrText);
        // With no arguments the resolved text is returned without String.format, so a literal "%"
        // in it is kept.
        if (text == null || args == null || args.length == 0) {
            return text;
        }
        // Only the presence of "{0}" selects the indexed style, so a text holding just "{1}" goes
        // to String.format instead. A null argument becomes "" rather than "null". For example,
        // format("{0} of {1}", 3, null) with no translation gives "3 of ".
        if (text.contains("{0}")) {
            String[] params = new String[args.length];
            for (int i = 0; i < args.length; i++) {
                params[i] = args[i] == null ? "" : String.valueOf(args[i]);
            }
            return insertParams(text, params);
        }
        try {
            // Extra arguments are ignored by String.format. A mismatch, such as "%d" given a
            // String or too few arguments, throws an IllegalFormatException, and the unformatted
            // text is then returned.
            return String.format(text, args);
        } catch (java.util.IllegalFormatException e) {
            return text;
        }
    }

    public static String formatMessage(String text, Object... args) {
        return format(text, args);
    }

    /** Puts the params into the text in order: "{0}" by the first, "{1}" by the second ... */
    public static String insertParams(String text, String... params) {
        // Written fully qualified because lang.HtmlUtils has the same simple name as this class.
        return lang.HtmlUtils.insertParams(text, params);
    }

    /** The value a placeholder stands for, or null for an unknown one. */
    public static String placeholderValue(String placeholder) {
        if (COMPANY_NAME_PLACEHOLDER.equals(placeholder)) {
            return s_companyName;
        }
        if (MOBILE_APP_PLACEHOLDER.equals(placeholder)) {
            // With the default name this gives "Example Markets Mobile". It is built from the
            // current company name on every call, so it follows setCompanyName.
            return s_companyName + " Mobile";
        }
        if (KEY_APP_PLACEHOLDER.equals(placeholder)) {
            // With the default name this gives "Example Markets Key".
            return s_companyName + " Key";
        }
        return null;
    }

    /** Replaces the given placeholder in the text by its value. */
    public static String substitute(String text, String placeholder) {
        if (text == null || placeholder == null) {
            return text;
        }
        String value = placeholderValue(placeholder);
        // An unknown placeholder leaves the text unchanged, while a known one is replaced at every
        // occurrence.
        return value == null ? text : text.replace(placeholder, value);
    }

    public static String fillPlaceholder(String text, String placeholder) {
        return substitute(text, placeholder);
    }

    /** Replaces every known placeholder in the text. */
    public static String replacePlaceholders(String text) {
        // Texts without "${" skip the three replace passes and are returned as given, and so is
        // null.
        if (text == null || text.indexOf("${") < 0) {
            return text;
        }
        String result = substitute(text, COMPANY_NAME_PLACEHOLDER);
        result = substitute(result, MOBILE_APP_PLACEHOLDER);
        return substitute(result, KEY_APP_PLACEHOLDER);
    }

    /** Server help text ready to show: placeholders filled. */
    public static String prepare(String html) {
        // Only fills placeholders and does no translation lookup, so the HTML is shown as the
        // server sent it apart from those values.
        return replacePlaceholders(html);
    }
}
