package common;

import java.math.BigInteger;

/**
 * Bytes given as a number in text (hex by default).
 */
public class HexCodec {

    public final String text;
    public final int radix;

    public HexCodec(String text, int radix) {
        this.text = text != null ? text.trim() : "";
        this.radix = radix;
    }

    /** The bytes of the number; an empty or unparsable text gives no bytes. */
    public byte[] toByteArray() {
        if (text.isEmpty()) {
            return new byte[0];
        }
        if (radix == 16 && text.length() % 2 == 0) {
            try {
                return com.connection.auth2.ChallengeProof.unhex(text);
            } catch (NumberFormatException e) {
                return new byte[0];
            }
        }
        try {
            return com.connection.auth2.PcKeyCodec.toBytes(new BigInteger(text, radix));
        } catch (NumberFormatException e) {
            return new byte[0];
        }
    }
}
