package com.connection.auth2;

import common.HexCodec;

/**
 * Fingerprint text of token bytes given as a HexCodec: the first 8 hex digits of their SHA-256.
 */
public final class TokenEncoder {

    private TokenEncoder() {
    }

    public static String encode(HexCodec codec) {
        byte[] digest = SessionCoding.deriveKey(codec.toByteArray(), new byte[0]);
        return ChallengeProof.hex(digest).substring(0, 8);
    }
}
