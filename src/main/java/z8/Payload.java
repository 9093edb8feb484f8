package z8;

import java.io.InputStream;

/**
 * Bytes received from the server, readable as a stream.
 */
public interface Payload {

    InputStream openStream();

    byte[] getEncoded();
}
