package com.connection.auth2;

import java.math.BigInteger;

import crypto.KeyNumber;

/**
 * Text and byte forms of key numbers.
 */
public final class PcKeyCodec {

    private PcKeyCodec() {
    }

    /** The unsigned big-endian bytes of the value. */
    public static byte[] toBytes(BigInteger value) {
        byte[] b = value.toByteArray();
        if (b.length > 1 && b[0] == 0) {
            byte[] trimmed = new byte[b.length - 1];
            System.arraycopy(b, 1, trimmed, 0, trimmed.length);
            return trimmed;
        }
        return b;
    }

    /** Parses the text in the given radix; an unparsable text throws IllegalArgumentException with the message. */
    public static KeyNumber parse(String text, int radix, String errorMessage) {
        try {
            return new KeyNumber(new BigInteger(text.trim(), radix));
        } catch (RuntimeException e) {
            throw new IllegalArgumentException(errorMessage, e);
        }
    }
}
