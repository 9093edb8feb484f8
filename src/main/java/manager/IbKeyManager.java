package manager;

import android.os.Handler;
import android.os.Looper;

import com.connection.auth2.ChallengeProof;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import features.FeatureGate;
import utils.Logger;
import values.Amount;
import zenralio.lorvavia.LorvaViaErrorMessages;
import zenralio.lorvavia.LorvaViaText;
import zenralio.shared.persistent.PersistentSettings;

/**
 * The device authenticator: a user is enabled on this device with the activation code the server
 * issued and a PIN of the user's choice. A challenge is answered with a passcode computed from the
 * activation code and the challenge, once the PIN is right. Results go to the listener on the main
 * thread.
 */
public class IbKeyManager {

    public static final String TRANSACTION_PREFIX = FeatureGate.makeTransactionPrefix("CHALLENGE");

    /** How long a seamless request stays good after its notification arrived. */
    public static final long SEAMLESS_TIMEOUT_MILLIS = 5 * 60 * 1000L;

    static final String USER = "lorvavia.user";
    static final String SECRET = "lorvavia.secret";
    static final String PIN_SALT = "lorvavia.pinSalt";
    static final String PIN_HASH = "lorvavia.pinHash";

    /** The outcome of asking the server for a seamless challenge. */
    public static class SeamlessResult {
        private final boolean m_ignoreSeamless;
        private final LorvaViaErrorMessages m_error;

        public SeamlessResult(boolean ignoreSeamless, LorvaViaErrorMessages error) {
            m_ignoreSeamless = ignoreSeamless;
            m_error = error;
        }

        /** The request is too old or was withdrawn: the screen closes without an error. */
        public boolean ignoreSeamless() {
            return m_ignoreSeamless;
        }

        public boolean hasError() {
            return m_error != null;
        }

        public LorvaViaErrorMessages getError() {
            return m_error;
        }

        @Override
        public String toString() {
            return "SeamlessResult[ignore=" + m_ignoreSeamless + ", error=" + m_error + "]";
        }
    }

    /** Checks the form of a typed challenge. */
    public static class ChallengeValidator {
        public Amount validate(String challenge) {
            if (challenge == null || !challenge.trim().matches("[A-Za-z0-9]{6,16}")) {
                return LorvaViaText.INVALID_CHALLENGE;
            }
            return LorvaViaText.NULL_TEXT;
        }
    }

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final ChallengeValidator challengeValidator = new ChallengeValidator();
    public volatile IbKeyListener listener;
    public volatile String seamlessUrl;
    public volatile String seamlessChallenge;

    public void setListener(IbKeyListener listener) {
        this.listener = listener;
    }

    public ChallengeValidator getChallengeValidator() {
        return challengeValidator;
    }

    /** The user enabled on this device, or null. */
    public String getUser() {
        return setting(USER);
    }

    /** True while no user is enabled on this device. */
    public boolean isFirstUser() {
        return getUser() == null || setting(SECRET) == null;
    }

    /** Enables the user on this device; null when done, else what is wrong. */
    public LorvaViaErrorMessages enableUser(String user, String activationCode, String pin, String repeatedPin) {
        if (user == null || user.trim().isEmpty() || activationCode == null || activationCode.trim().isEmpty()) {
            return LorvaViaErrorMessages.ACTIVATION_MISSING;
        }
        if (pin == null || pin.length() < 4) {
            return LorvaViaErrorMessages.INVALID_PIN;
        }
        if (!pin.equals(repeatedPin)) {
            return LorvaViaErrorMessages.PIN_MISMATCH;
        }
        PersistentSettings s = PersistentSettings.instance;
        if (s == null) {
            return LorvaViaErrorMessages.USER_NOT_ENABLED;
        }
        s.putString(USER, user.trim());
        s.putString(SECRET, activationCode.trim());
        storePin(s, pin);
        return null;
    }

    /** Replaces the PIN; null when done, else what is wrong. */
    public LorvaViaErrorMessages changePin(String currentPin, String newPin, String repeatedPin) {
        if (isFirstUser()) {
            return LorvaViaErrorMessages.USER_NOT_ENABLED;
        }
        if (!checkPin(currentPin) || newPin == null || newPin.length() < 4) {
            return LorvaViaErrorMessages.INVALID_PIN;
        }
        if (!newPin.equals(repeatedPin)) {
            return LorvaViaErrorMessages.PIN_MISMATCH;
        }
        storePin(PersistentSettings.instance, newPin);
        return null;
    }

    public boolean checkPin(String pin) {
        String salt = setting(PIN_SALT);
        String hash = setting(PIN_HASH);
        return pin != null && salt != null && hash != null && hash.equals(sha256(salt + ":" + pin));
    }

    /** True when the verifier is the server's checksum of the challenge. */
    public boolean verifyChallenge(String challenge, String verifier) {
        return challenge != null && verifier != null && verifier.equalsIgnoreCase(checksum(challenge));
    }

    /** Computes the response to the challenge; the result goes to the listener. */
    public void generatePasscode(String pin, String challenge) {
        ChallengeHandler.ChallengeResult result;
        if (isFirstUser()) {
            result = new ChallengeHandler.ChallengeResult(null, LorvaViaErrorMessages.USER_NOT_ENABLED);
        } else if (!checkPin(pin)) {
            result = new ChallengeHandler.ChallengeResult(null, LorvaViaErrorMessages.INVALID_PIN);
        } else if (challenge == null || challenge.isEmpty()) {
            result = new ChallengeHandler.ChallengeResult(null, LorvaViaErrorMessages.INVALID_CHALLENGE);
        } else {
            result = new ChallengeHandler.ChallengeResult(passcode(setting(SECRET), challenge.trim()), null);
        }
        final ChallengeHandler.ChallengeResult r = result;
        mainHandler.post(() -> {
            IbKeyListener l = listener;
            if (l != null) {
                l.onChallengeResult(r);
            }
        });
    }

    /** Fetches the challenge of a seamless request (sent to this device by the server). */
    public void startSeamless(String url, long arrivalTime) {
        seamlessUrl = url;
        seamlessChallenge = null;
        if (System.currentTimeMillis() - arrivalTime > SEAMLESS_TIMEOUT_MILLIS) {
            post(new SeamlessResult(true, null));
            return;
        }
        new Thread(() -> {
            SeamlessResult result;
            try {
                String challenge = http(url, null).trim();
                seamlessChallenge = challenge;
                result = challenge.isEmpty() ? new SeamlessResult(true, null) : new SeamlessResult(false, null);
            } catch (Exception e) {
                Logger.err("IbKeyManager.startSeamless failed: " + e);
                result = new SeamlessResult(false, LorvaViaErrorMessages.NETWORK_ERROR);
            }
            post(result);
        }, "lorvavia-seamless").start();
    }

    public String getSeamlessChallenge() {
        return seamlessChallenge;
    }

    /** Answers the seamless request with the passcode of its challenge, once the PIN is right. */
    public void finishSeamless(String pin) {
        final String url = seamlessUrl;
        final String challenge = seamlessChallenge;
        if (isFirstUser() || !checkPin(pin)) {
            postFinish(new FeatureGate.SeamlessFinishResult(false, null,
                    isFirstUser() ? LorvaViaErrorMessages.USER_NOT_ENABLED : LorvaViaErrorMessages.INVALID_PIN));
            return;
        }
        final String passcode = passcode(setting(SECRET), challenge);
        new Thread(() -> {
            FeatureGate.SeamlessFinishResult result;
            try {
                http(url, "passcode=" + passcode);
                result = new FeatureGate.SeamlessFinishResult(true, passcode);
            } catch (Exception e) {
                Logger.err("IbKeyManager.finishSeamless failed: " + e);
                result = new FeatureGate.SeamlessFinishResult(false, null, LorvaViaErrorMessages.SEAMLESS_FAILED);
            }
            postFinish(result);
        }, "lorvavia-seamless").start();
    }

    // ------------------------------------------------------------------ the scheme

    /** The passcode of a challenge: the first 8 digits of its HMAC keyed with the activation code. */
    public static String passcode(String secret, String challenge) {
        String proof = ChallengeProof.compute(secret, challenge);
        return proof.length() >= 8 ? proof.substring(0, 8) : proof;
    }

    /** The server's checksum of a challenge, sent along as its verifier. */
    public static String checksum(String challenge) {
        String h = sha256("challenge:" + challenge);
        return h.substring(0, 8);
    }

    public static String sha256(String text) {
        try {
            return ChallengeProof.hex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ private

    private static String setting(String name) {
        PersistentSettings s = PersistentSettings.instance;
        String v = s != null ? s.getString(name, null) : null;
        return v == null || v.isEmpty() ? null : v;
    }

    private static void storePin(PersistentSettings s, String pin) {
        byte[] salt = new byte[8];
        new SecureRandom().nextBytes(salt);
        String saltHex = ChallengeProof.hex(salt);
        s.putString(PIN_SALT, saltHex);
        s.putString(PIN_HASH, sha256(saltHex + ":" + pin));
    }

    private void post(SeamlessResult result) {
        mainHandler.post(() -> {
            IbKeyListener l = listener;
            if (l != null) {
                l.onStartSeamlessResult(result);
            }
        });
    }

    private void postFinish(FeatureGate.SeamlessFinishResult result) {
        mainHandler.post(() -> {
            IbKeyListener l = listener;
            if (l != null) {
                l.onFinishSeamlessResult(result);
            }
        });
    }

    /** GET (no body) or POST (form body) to the url; the reply's text. */
    private static String http(String url, String formBody) throws java.io.IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(10000);
        c.setReadTimeout(10000);
        try {
            if (formBody != null) {
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(formBody.getBytes(StandardCharsets.UTF_8));
                }
            }
            if (c.getResponseCode() / 100 != 2) {
                throw new java.io.IOException("HTTP " + c.getResponseCode());
            }
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    bytes.write(buf, 0, n);
                }
                return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            c.disconnect();
        }
    }
}
