package z8;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * A payload over its raw bytes. A registered factory may wrap the bytes differently (for
 * example inflating compressed payloads).
 */
public class PayloadBase implements Payload {

    public interface PayloadFactory {
        Payload create(byte[] encoded);
    }

    public static volatile PayloadFactory factory;

    public final byte[] encoded;

    public PayloadBase(byte[] encoded) {
        this.encoded = encoded != null ? encoded : new byte[0];
    }

    public static void registerFactory(PayloadFactory f) {
        factory = f;
    }

    /** A payload for the bytes, built by the registered factory when there is one. */
    public static Payload create(byte[] encoded) {
        PayloadFactory f = factory;
        return f != null ? f.create(encoded) : new PayloadBase(encoded);
    }

    public InputStream rawStream() {
        return new ByteArrayInputStream(encoded);
    }

    @Override
    public InputStream openStream() {
        return rawStream();
    }

    @Override
    public byte[] getEncoded() {
        return encoded;
    }
}
