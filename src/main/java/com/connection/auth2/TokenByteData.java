package com.connection.auth2;

import java.util.Arrays;

/**
 * Token bytes and how they are encrypted: STORAGE bytes are encrypted for persistence, PC_READY
 * bytes are ready to send.
 */
public class TokenByteData {

    public enum ENCRYPTION {
        NONE,
        PC_READY,
        STORAGE
    }

    /** No bytes: nothing to protect, so it counts as storage-ready (a cleared token can be stored). */
    public static final TokenByteData EMPTY = new TokenByteData(new byte[0], ENCRYPTION.STORAGE);

    public final byte[] bytes;
    public final ENCRYPTION encryption;

    public TokenByteData(byte[] bytes, ENCRYPTION encryption) {
        this.bytes = bytes != null ? bytes : new byte[0];
        this.encryption = encryption;
    }

    public byte[] bytes() {
        return bytes;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public ENCRYPTION encryption() {
        return encryption;
    }

    public boolean isEmpty() {
        return bytes.length == 0;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TokenByteData && ((TokenByteData) o).encryption == encryption
                && Arrays.equals(((TokenByteData) o).bytes, bytes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bytes) * 31 + encryption.hashCode();
    }

    @Override
    public String toString() {
        return "TokenByteData[" + bytes.length + " bytes, " + encryption + "]";
    }
}
