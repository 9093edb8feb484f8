package com.connection.auth2;

/**
 * Reads raw auth message bytes.
 */
public final class AuthMessageReader {

    private AuthMessageReader() {
    }

    /** The first len bytes of data. */
    public static byte[] firstBytes(byte[] data, int len) {
        byte[] out = new byte[Math.min(len, data.length)];
        System.arraycopy(data, 0, out, 0, out.length);
        return out;
    }
}
