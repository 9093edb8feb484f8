package login;

import com.connection.auth2.LoadedTokenDataList;
import com.connection.auth2.SessionToken;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Who logs in and how: user name, password (empty for a token login), the tokens to present and
 * whether the paper (simulated) trading mode was chosen. After the login the server's answer fills
 * in the production and paper user names.
 */
public class LoginMode {

    public static final String LIVE_SERVER = "live";
    public static final String PAPER_SERVER = "paper";
    public static final String DEMO_USER = "demo";

    /** The marker of a logged-in session. */
    public static final LoginMode LOGGED_IN = new LoginMode("", "", null, false);

    /** The demo (no account) login. */
    public static final LoginMode DEMO = new LoginMode(DEMO_USER, "", null, false, true);

    public final String username;
    public final String password;
    public final LoadedTokenDataList tokens;
    public final boolean paper;
    public final boolean demo;

    public boolean readOnly;
    public String oauthServer;
    public String region;
    public String aliasUserName;
    public String prodUserName;
    public String paperUserName;
    public boolean paperUser;

    public LoginMode(String username, String password, LoadedTokenDataList tokens, boolean paper) {
        this(username, password, tokens, paper, false);
    }

    public LoginMode(String username, String password, LoadedTokenDataList tokens, boolean paper, boolean demo) {
        this.username = username;
        this.password = password;
        this.tokens = tokens;
        this.paper = paper;
        this.demo = demo;
    }

    // ---------------------------------------------------------------- static rules

    /** Characters a user name may hold: letters, digits, '.', '_' and '-'. */
    public static boolean isValidUsernameChar(char c) {
        return Character.isLetterOrDigit(c) || c == '.' || c == '_' || c == '-' || c == '@' || c == '+';
    }

    /** True when every character is a letter, a digit, '.', '_' or '-'. */
    public static boolean isValidUsernameString(String s) {
        if (s == null) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (!(Character.isLetterOrDigit(c) || c == '.' || c == '_' || c == '-')) {
                return false;
            }
        }
        return true;
    }

    /** A mode without user name and without a session token: nothing to log in with. */
    public static boolean isEmptyMode(LoginMode mode) {
        if (mode == null) {
            return true;
        }
        boolean noToken = mode.tokens == null || mode.tokens.getSessionToken() == null;
        return (mode.username == null || mode.username.isEmpty()) && noToken;
    }

    /** Read-only sessions may not trade. */
    public static boolean isRestricted(LoginMode mode) {
        return mode != null && mode.readOnly;
    }

    /** The demo login has no account of its own. */
    public static boolean isLimited(LoginMode mode) {
        return mode != null && mode.demo;
    }

    /** True when the login goes through an OAuth server. */
    public static boolean usesOAuth(LoginMode mode) {
        return mode != null && mode.oauthServer != null && !mode.oauthServer.isEmpty();
    }

    /** The host field of the login message: the remote system at the chosen server. */
    public static String loginHost(String serverName, String remoteSystemId) {
        return remoteSystemId + "@" + serverName;
    }

    /** Obscures a user name for logs and telemetry (URL-safe Base64). */
    public static String encode(String text) {
        if (text == null) {
            return null;
        }
        return Base64.getUrlEncoder().withoutPadding().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String decode(String encoded) {
        if (encoded == null) {
            return null;
        }
        try {
            return new String(Base64.getUrlDecoder().decode(encoded), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return encoded;
        }
    }

    // ---------------------------------------------------------------- accessors

    public String getUsername() {
        return username;
    }

    public String getUserName() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public LoadedTokenDataList getTokens() {
        return tokens;
    }

    public LoadedTokenDataList getLoginData() {
        return tokens != null ? tokens : new LoadedTokenDataList(null);
    }

    /** The session token to present, or null. */
    public SessionToken getToken() {
        return tokens != null ? tokens.getSessionToken() : null;
    }

    public boolean isRemembered() {
        return paper;
    }

    public boolean isPaper() {
        return paper;
    }

    public boolean isLive() {
        return !paper && !demo;
    }

    public boolean isDemo() {
        return demo;
    }

    public boolean isPaperUser() {
        return paperUser;
    }

    public String getAliasUserName() {
        return aliasUserName;
    }

    public String getUserAlias() {
        return aliasUserName;
    }

    public String getProdUserName() {
        return prodUserName != null ? prodUserName : username;
    }

    public String getPaperUserName() {
        return paperUserName;
    }

    public boolean hasPaperUserName() {
        return paperUserName != null && !paperUserName.isEmpty();
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    /** Copy of this mode for the other trading mode (live or paper), same user and tokens. */
    public LoginMode withPaper(boolean paperMode) {
        LoginMode m = new LoginMode(username, password, tokens, paperMode, demo);
        m.readOnly = readOnly;
        m.oauthServer = oauthServer;
        m.region = region;
        return m;
    }

    // ---------------------------------------------------------------- login message fields

    /** The server name the login is for: paper or live. */
    public String getServerName() {
        return paper ? PAPER_SERVER : LIVE_SERVER;
    }

    public String getOauthServer() {
        return oauthServer;
    }

    /** The region the login is routed to, or null. */
    public String getRegion() {
        return region;
    }

    @Override
    public String toString() {
        return "LoginMode[" + (paper ? "paper" : demo ? "demo" : "live") + (readOnly ? ", ro" : "")
                + ", token=" + (getToken() != null) + "]";
    }
}
