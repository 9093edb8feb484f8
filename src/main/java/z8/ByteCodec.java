package z8;

import com.connection.auth2.ChallengeProof;

/**
 * Text forms of byte arrays sent in login fields (lowercase hex).
 */
public final class ByteCodec {

    private ByteCodec() {
    }

    /** Encodes the bytes as hex; null gives an empty text. */
    public static String toHex(byte[] bytes) {
        return ChallengeProof.hex(bytes);
    }

    /** Decodes hex text back to bytes. */
    public static byte[] fromHex(String text) {
        return ChallengeProof.unhex(text);
    }
}
