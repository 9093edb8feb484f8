package com.connection.auth2;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Derives the stored-session key from two key components: SHA-256 of the first followed by the
 * second. The server derives the same key to recognise a stored session.
 */
public final class SessionCoding {

    private SessionCoding() {
    }

    public static byte[] deriveKey(byte[] first, byte[] second) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(first);
            md.update(second);
            return md.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
