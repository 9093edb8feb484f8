/*
 * STAND-IN: part of the stand-in trading server used by the tests and the local start command.
 * Its data comes from stubs/data/trading-server.json, a small made-up file.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The data the stand-in server answers from: users, accounts, positions, contracts and prices read
 * from the data file, plus what clients sent since the start (session tokens, orders, watchlists).
 */
public class ServerData {

    public static final String DEFAULT_FILE = "stubs/data/trading-server.json";

    public final JsonObject root;
    /** Session token -> issued token. */
    public final Map<String, IssuedToken> tokens = new ConcurrentHashMap<>();
    /** Orders accepted since the start, in order. */
    public final List<JsonObject> orders = new CopyOnWriteArrayList<>();
    /** Saved watchlists by user (replaces the file's lists once a user saves). */
    public final Map<String, JsonArray> savedWatchlists = new ConcurrentHashMap<>();

    public static class IssuedToken {
        public final String username;
        public final boolean paper;
        public final long expiresAt;

        public IssuedToken(String username, boolean paper, long expiresAt) {
            this.username = username;
            this.paper = paper;
            this.expiresAt = expiresAt;
        }
    }

    public ServerData(JsonObject root) {
        this.root = root;
    }

    /** Reads the file named by the system property stubs.server.data, or the default file. */
    public static ServerData load() throws IOException {
        String path = System.getProperty("stubs.server.data");
        File file = path != null ? new File(path) : new File(System.getProperty("basedir", "."), DEFAULT_FILE);
        try (Reader r = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            return new ServerData(JsonParser.parseReader(r).getAsJsonObject());
        }
    }

    public JsonObject user(String username) {
        if (username == null) {
            return null;
        }
        for (JsonElement e : root.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            if (u.get("username").getAsString().equalsIgnoreCase(username)) {
                return u;
            }
        }
        return null;
    }

    /** Passwords set since the start (a new password replaces the file's one). */
    public final Map<String, String> newPasswords = new ConcurrentHashMap<>();

    public String password(String username) {
        JsonObject u = user(username);
        if (u == null) {
            return null;
        }
        String changed = newPasswords.get(u.get("username").getAsString());
        return changed != null ? changed : u.get("password").getAsString();
    }

    public void setPassword(String username, String password) {
        newPasswords.put(user(username).get("username").getAsString(), password);
    }

    /** The user of a password-reset session of the data file; each session works once. */
    public synchronized String takeResetSession(String sessionId) {
        JsonObject sessions = root.getAsJsonObject("passwordResetSessions");
        if (sessionId == null || sessions == null || !sessions.has(sessionId) || usedResetSessions.contains(sessionId)) {
            return null;
        }
        usedResetSessions.add(sessionId);
        return sessions.get(sessionId).getAsString();
    }

    public final java.util.Set<String> usedResetSessions = ConcurrentHashMap.newKeySet();

    /** Activation codes of the device authenticator issued since the start ("Change device"): each replaces the file's. */
    public final Map<String, String> activationCodes = new ConcurrentHashMap<>();
    /** Users whose device was released ("Change device") and not enabled again since (no right passcode yet). */
    public final java.util.Set<String> changedDevices = ConcurrentHashMap.newKeySet();

    /** The user's activation code: the one issued since the start, else the file's "authenticatorSecret". */
    public String activationCode(String username) {
        JsonObject u = user(username);
        String changed = activationCodes.get(u.get("username").getAsString());
        return changed != null ? changed : u.get("authenticatorSecret").getAsString();
    }

    public List<String> accounts(String username, boolean paper) {
        List<String> list = new ArrayList<>();
        JsonObject u = user(username);
        if (u != null) {
            for (JsonElement e : u.getAsJsonArray(paper ? "paperAccounts" : "liveAccounts")) {
                list.add(e.getAsString());
            }
        }
        return list;
    }

    public long tokenLifetimeMillis() {
        return root.has("tokenLifetimeSeconds") ? root.get("tokenLifetimeSeconds").getAsLong() * 1000L : 86400000L;
    }

    public JsonObject account(String id) {
        JsonObject accounts = root.getAsJsonObject("accounts");
        return accounts != null && accounts.has(id) ? accounts.getAsJsonObject(id) : null;
    }

    public JsonArray positions(String account) {
        JsonObject all = root.getAsJsonObject("positions");
        return all != null && all.has(account) ? all.getAsJsonArray(account) : new JsonArray();
    }

    public JsonObject contract(long conid) {
        for (JsonElement e : root.getAsJsonArray("contracts")) {
            if (e.getAsJsonObject().get("conid").getAsLong() == conid) {
                return e.getAsJsonObject();
            }
        }
        // an option of a chain (OptionChainHandler)
        return OptionChainHandler.option(this, conid);
    }

    public JsonObject contractBySymbol(String symbol) {
        for (JsonElement e : root.getAsJsonArray("contracts")) {
            if (e.getAsJsonObject().get("symbol").getAsString().equalsIgnoreCase(symbol)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    public JsonObject price(long conid) {
        JsonObject prices = root.getAsJsonObject("prices");
        String key = String.valueOf(conid);
        JsonObject option = prices != null && prices.has(key) ? null : OptionChainHandler.option(this, conid);
        return prices != null && prices.has(key) ? prices.getAsJsonObject(key) : option != null ? option.getAsJsonObject("price") : null;
    }

    public JsonArray watchlists(String username) {
        JsonArray saved = savedWatchlists.get(username.toLowerCase());
        if (saved != null) {
            return saved;
        }
        JsonObject all = root.getAsJsonObject("watchlists");
        return all != null && all.has(username.toLowerCase()) ? all.getAsJsonArray(username.toLowerCase()) : new JsonArray();
    }

    public void saveWatchlists(String username, JsonArray lists) {
        savedWatchlists.put(username.toLowerCase(), lists);
    }

    /**
     * Issues the key pair of a new session: the secret key and the public component, both hex.
     * The stored-session token the app derives from them (SessionCoding) is what a later login
     * may present; it is valid for the file's token lifetime.
     */
    public String[] issueToken(String username, boolean paper, long now) {
        java.security.SecureRandom random = new java.security.SecureRandom();
        byte[] sk = new byte[32];
        byte[] pc = new byte[32];
        random.nextBytes(sk);
        random.nextBytes(pc);
        java.math.BigInteger skNum = new java.math.BigInteger(1, sk);
        java.math.BigInteger pcNum = new java.math.BigInteger(1, pc);
        String derived = com.connection.auth2.ChallengeProof.hex(com.connection.auth2.SessionCoding.deriveKey(
                com.connection.auth2.PcKeyCodec.toBytes(skNum), com.connection.auth2.PcKeyCodec.toBytes(pcNum)));
        tokens.put(derived, new IssuedToken(username, paper, now + tokenLifetimeMillis()));
        return new String[]{skNum.toString(16), pcNum.toString(16)};
    }

    /** The token's record when it exists and has not expired; an expired token is dropped. */
    public IssuedToken checkToken(String token, long now) {
        IssuedToken t = token != null ? tokens.get(token) : null;
        if (t == null) {
            return null;
        }
        if (now >= t.expiresAt) {
            tokens.remove(token);
            return null;
        }
        return t;
    }
}
