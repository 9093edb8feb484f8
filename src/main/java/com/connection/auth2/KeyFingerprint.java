package com.connection.auth2;

import crypto.KeyNumber;

/**
 * Short fingerprint of a key: the first 8 hex digits of its SHA-256.
 */
public final class KeyFingerprint {

    private KeyFingerprint() {
    }

    public static String compute(KeyNumber key) {
        if (key == null) {
            return "";
        }
        byte[] digest = SessionCoding.deriveKey(PcKeyCodec.toBytes(key.getValue()), new byte[0]);
        return ChallengeProof.hex(digest).substring(0, 8);
    }
}
