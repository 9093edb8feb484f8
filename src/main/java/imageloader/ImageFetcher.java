package imageloader;

import java.io.IOException;

/**
 * Downloads the bytes behind a URL (images, small files).
 */
public interface ImageFetcher {
    byte[] fetch(String url) throws IOException;
}
