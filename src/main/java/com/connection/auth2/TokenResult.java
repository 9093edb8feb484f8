package com.connection.auth2;

/**
 * Result of encrypting or decrypting token bytes.
 */
public class TokenResult {

    public final byte[] bytes;

    public TokenResult(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
