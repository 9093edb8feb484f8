package com.connection.auth2;

import crypto.KeyNumber;

/**
 * What a successful login leaves with the client: the secret key the server issued for this
 * session, its type and flags.
 */
public class AuthorizationData {

    /** Flag bit of keys that were stored before. */
    public static final long STORAGE_FLAG = 0x10L;

    public final KeyNumber secretKey;
    public final XYZSessionTokenType tokenType;
    public final long flags;
    public final String keyId;

    public AuthorizationData(KeyNumber secretKey, XYZSessionTokenType tokenType, long flags, String keyId) {
        this.secretKey = secretKey;
        this.tokenType = tokenType;
        this.flags = flags;
        this.keyId = keyId;
    }

    public static boolean hasStorageFlag(long flags) {
        return (flags & STORAGE_FLAG) != 0;
    }

    public KeyNumber getSecretKey() {
        return secretKey;
    }

    public XYZSessionTokenType getTokenType() {
        return tokenType;
    }

    public long getFlags() {
        return flags;
    }

    public String getKeyId() {
        return keyId;
    }
}
