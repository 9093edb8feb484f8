package com.connection.auth2;

/**
 * Encrypted bytes together with the tag (key label) needed to decrypt them.
 */
public class SecureToken {

    public final byte[] data;
    public final String tag;

    public SecureToken(byte[] data, String tag) {
        this.data = data;
        this.tag = tag;
    }

    public byte[] getData() {
        return data;
    }

    public String getTag() {
        return tag;
    }
}
