package com.connection.auth2;

import java.math.BigInteger;
import java.security.SecureRandom;

import crypto.KeyNumber;

/**
 * The authorization state of the current connection: the key data of the last successful login,
 * the server's public component and the expiry of the stored token, plus the auth log switches.
 */
public final class AuthConnection {

    public static final long PROLONG_MILLIS = 45L * 60L * 1000L;

    public static volatile AuthorizationData authorizationData;
    public static volatile KeyNumber pcKey;
    public static volatile long tokenExpiry;
    public static volatile boolean authAllowed = true;
    public static volatile boolean logging;
    public static volatile boolean debugMode;

    private AuthConnection() {
    }

    public static AuthorizationData getAuthorizationData() {
        return authorizationData;
    }

    public static KeyNumber getPcKey() {
        return pcKey;
    }

    /** Called after a successful login with the issued secret key and the server's public component. */
    public static void setAuthorization(AuthorizationData data, KeyNumber pc) {
        authorizationData = data;
        pcKey = pc;
    }

    public static void clear() {
        authorizationData = null;
        pcKey = null;
        tokenExpiry = 0;
    }

    public static boolean isAuthAllowed() {
        return authAllowed;
    }

    public static boolean isLoggingEnabled() {
        return logging;
    }

    public static boolean isLogEnabled() {
        return logging;
    }

    public static boolean isDebugLogging() {
        return logging && debugMode;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static boolean isVerbose() {
        return logging;
    }

    public static long getTokenExpiry() {
        return tokenExpiry;
    }

    public static void setTokenExpiry(long millis) {
        tokenExpiry = millis;
    }

    public static void prolongTokenExpiry() {
        tokenExpiry = Math.max(tokenExpiry, System.currentTimeMillis()) + PROLONG_MILLIS;
    }

    /**
     * A new random key of the given type for the label. Fails with IllegalStateException when no
     * login has authorized the connection.
     */
    public static KeyNumber produceKey(String label, XYZSessionTokenType type) {
        if (authorizationData == null) {
            throw new IllegalStateException("produceKey(" + label + ", " + type + "): not authorized");
        }
        byte[] b = new byte[32];
        new SecureRandom().nextBytes(b);
        return new KeyNumber(new BigInteger(1, b));
    }
}
