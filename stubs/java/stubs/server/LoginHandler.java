/*
 * STAND-IN: part of the stand-in trading server used by the tests and the local start command.
 */
package stubs.server;

import com.connection.auth2.ChallengeProof;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.List;

import login.LoginTags;

/**
 * Answers "A" (login) messages. A login by name gets a challenge nonce; the answer must be the
 * proof that the app computes from the password (ChallengeProof). A login with a stored-session
 * token derived from keys issued earlier is accepted while the token has not expired. Success
 * carries the accounts of the chosen mode (live or paper) and the keys of the new session.
 */
public class LoginHandler implements Handler {

    public static final String BAD_CREDENTIALS = "Invalid username or password.";
    public static final String TOKEN_EXPIRED = "Your session has expired. Please log in again.";
    public static final String BAD_SECOND_FACTOR = "Incorrect security code.";
    public static final String DEVICE_CHANGED = "This device is no longer enabled for the authenticator. Enable it again with the activation code %s.";

    public final SecureRandom random = new SecureRandom();

    @Override
    public void handle(ClientSession client, ServerMessage m) throws IOException {
        ServerData data = client.server.data;
        String messageId = m.get(LoginTags.MESSAGE_ID);

        if ("2".equals(m.get(LoginTags.COMPETING_STATE))) {
            // idle check: tells whether this session is still the logged-in one
            client.send(new ServerMessage("A").put(LoginTags.MESSAGE_ID, messageId)
                    .put(client.isLoggedIn() ? LoginTags.SUCCESS : LoginTags.FAILURE, 1)
                    .put(LoginTags.INFO_USER, client.username));
            return;
        }

        if (m.has(LoginTags.SECOND_FACTOR_CODE) && client.pendingSecondFactorUser != null) {
            String user = client.pendingSecondFactorUser;
            client.pendingSecondFactorUser = null;
            String challenge = client.pendingAuthenticatorChallenge;
            client.pendingAuthenticatorChallenge = null;
            String expected = challenge != null
                    ? authenticatorPasscode(data.activationCode(user), challenge)
                    : data.user(user).get("secondFactorCode").getAsString();
            String name = data.user(user).get("username").getAsString();
            if (m.get(LoginTags.SECOND_FACTOR_CODE).equalsIgnoreCase(expected)) {
                // a right passcode: the device is enabled (again)
                data.changedDevices.remove(name);
                loggedIn(client, user, isPaper(client.pendingServerName), client.pendingReadOnly, messageId);
            } else {
                // after "Change device" the device is no longer enabled: the user is asked to enable it again
                fail(client, messageId, challenge != null && data.changedDevices.contains(name)
                        ? String.format(DEVICE_CHANGED, data.activationCode(user)) : BAD_SECOND_FACTOR);
            }
            return;
        }

        if (m.has(LoginTags.AUTH_BYTES) && client.pendingNonce != null) {
            String expected = ChallengeProof.compute(data.password(client.pendingUser), client.pendingNonce);
            String user = client.pendingUser;
            client.pendingNonce = null;
            if (data.password(user) != null && expected.equalsIgnoreCase(m.get(LoginTags.AUTH_BYTES))) {
                if (data.user(user).has("authenticatorSecret") && !client.pendingReadOnly) {
                    // read-write sessions of this user need the answer of the app's device
                    // authenticator to a challenge (with its checksum, so the app can tell it is ours)
                    client.pendingSecondFactorUser = user;
                    client.pendingAuthenticatorChallenge = randomChallenge();
                    client.send(new ServerMessage("A").put(LoginTags.MESSAGE_ID, messageId)
                            .put(LoginTags.SECOND_FACTOR, LoginTags.SECOND_FACTOR_AUTHENTICATOR)
                            .put(LoginTags.SECOND_FACTOR_CHALLENGE, client.pendingAuthenticatorChallenge)
                            .put(LoginTags.SECOND_FACTOR_VERIFIER, challengeChecksum(client.pendingAuthenticatorChallenge)));
                    return;
                }
                if (data.user(user).has("secondFactorCode") && !client.pendingReadOnly) {
                    // read-write sessions of this user need the code from the user's device
                    client.pendingSecondFactorUser = user;
                    client.send(new ServerMessage("A").put(LoginTags.MESSAGE_ID, messageId)
                            .put(LoginTags.SECOND_FACTOR, "M"));
                    return;
                }
                loggedIn(client, user, isPaper(client.pendingServerName), client.pendingReadOnly, messageId);
            } else {
                fail(client, messageId, BAD_CREDENTIALS);
            }
            return;
        }

        String token = m.has(LoginTags.SESSION_TOKEN) ? m.get(LoginTags.SESSION_TOKEN) : m.get(LoginTags.MOBILE_TOKEN);
        if (token != null && !token.isEmpty()) {
            ServerData.IssuedToken issued = data.checkToken(token, client.server.now());
            String user = m.get(LoginTags.USERNAME);
            if (issued != null && (user == null || user.isEmpty() || issued.username.equalsIgnoreCase(user))) {
                loggedIn(client, issued.username, issued.paper, m.flag(LoginTags.READ_ONLY), messageId);
            } else {
                fail(client, messageId, TOKEN_EXPIRED);
            }
            return;
        }

        String user = m.get(LoginTags.USERNAME);
        if (user == null || user.isEmpty()) {
            fail(client, messageId, BAD_CREDENTIALS);
            return;
        }
        byte[] nonce = new byte[16];
        random.nextBytes(nonce);
        client.pendingUser = user;
        client.pendingNonce = ChallengeProof.hex(nonce);
        client.pendingServerName = m.get(LoginTags.SERVER_NAME);
        client.pendingReadOnly = m.flag(LoginTags.READ_ONLY);
        client.send(new ServerMessage("A").put(LoginTags.MESSAGE_ID, messageId)
                .put(LoginTags.CHALLENGE, client.pendingNonce));
    }

    public String randomChallenge() {
        StringBuilder sb = new StringBuilder();
        String digits = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        for (int i = 0; i < 8; i++) {
            sb.append(digits.charAt(random.nextInt(digits.length())));
        }
        return sb.toString();
    }

    /** The answer the device authenticator computes: 8 digits of the challenge's HMAC keyed with the user's activation code. */
    public static String authenticatorPasscode(String secret, String challenge) {
        return ChallengeProof.compute(secret, challenge).substring(0, 8);
    }

    /** The checksum sent with a challenge: 8 digits of the SHA-256 of "challenge:" and the challenge. */
    public static String challengeChecksum(String challenge) {
        try {
            byte[] h = java.security.MessageDigest.getInstance("SHA-256")
                    .digest(("challenge:" + challenge).getBytes(java.nio.charset.StandardCharsets.UTF_8));
            return ChallengeProof.hex(h).substring(0, 8);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean isPaper(String serverName) {
        return serverName != null && serverName.toLowerCase().contains("paper");
    }

    public void loggedIn(ClientSession client, String user, boolean paper, boolean readOnly, String messageId) throws IOException {
        ServerData data = client.server.data;
        List<String> accounts = data.accounts(user, paper);
        client.username = data.user(user).get("username").getAsString();
        client.paper = paper;
        client.readOnly = readOnly;
        client.account = accounts.isEmpty() ? null : accounts.get(0);
        long now = client.server.now();
        String[] keys = data.issueToken(client.username, paper, now);
        client.send(new ServerMessage("A").put(LoginTags.MESSAGE_ID, messageId)
                .put(LoginTags.SUCCESS, 1)
                .put(LoginTags.INFO_USER, client.username)
                .put(LoginTags.INFO_DISPLAY_NAME, data.user(user).get("displayName").getAsString())
                .put(LoginTags.INFO_ACCOUNTS, String.join(",", accounts))
                .put(LoginTags.INFO_PAPER, paper ? 1 : 0)
                .put(LoginTags.INFO_READ_ONLY, readOnly ? 1 : 0)
                .put(LoginTags.INFO_SESSION_TOKEN, keys[0])
                .put(LoginTags.INFO_EXTRA, keys[1])
                .put(LoginTags.INFO_TOKEN_EXPIRY, now + data.tokenLifetimeMillis())
                .put(LoginTags.INFO_SESSION_ID, Integer.toHexString(System.identityHashCode(client)))
                .put(LoginTags.INFO_SERVER_TIME, now)
                .put(LoginTags.INFO_VERIFIED, data.user(user).has("verified") && data.user(user).get("verified").getAsBoolean() ? 1 : 0)
                .put(LoginTags.INFO_ELIGIBLE, 1)
                .put(LoginTags.INFO_FEATURES, data.user(user).has("features") ? data.user(user).get("features").getAsString() : "")
                .put(LoginTags.INFO_BASE_CURRENCY, client.account != null && data.account(client.account) != null
                        ? data.account(client.account).get("currency").getAsString() : "USD"));
        BulletinsSender.afterLogin(client);
    }

    public static void fail(ClientSession client, String messageId, String text) throws IOException {
        client.send(new ServerMessage("A").put(LoginTags.MESSAGE_ID, messageId)
                .put(LoginTags.FAILURE, 1).put(LoginTags.FAILURE_TEXT, text));
    }
}
