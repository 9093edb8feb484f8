/*
 * Turns encoded bytes into a decompressing reader by wrapping the raw stream once in an
 * InflaterInputStream; register makes PayloadBase build this type.
 */
package zenralio.shared.app;

import java.io.InputStream;
import java.util.zip.InflaterInputStream;

import z8.Payload;
import z8.PayloadBase;

/**
 * Payload whose content stream inflates the raw bytes.
 */
public class InflatingPayload extends PayloadBase {

    public final InflaterInputStream inflater;

    public InflatingPayload(byte[] encoded) {
        super(encoded);
        this.inflater = new InflaterInputStream(rawStream());
    }

    public static void register() {
        PayloadBase.registerFactory(new Factory());
    }

    public static class Factory implements PayloadBase.PayloadFactory {
        @Override
        public Payload create(byte[] encoded) {
            return new InflatingPayload(encoded);
        }
    }

    @Override
    public InputStream openStream() {
        // Returns the same stream object on every call, so a second reader continues where the
        // first one stopped.
        return inflater;
    }
}
