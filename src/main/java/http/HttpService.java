/*
 * Downloads a URL's whole body as bytes with a plain GET and fixed timeouts, and hands that same
 * GET out as the fetcher the image loader uses.
 */
package http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import imageloader.ImageFetcher;

/**
 * Plain HTTP access used by the loaders.
 */
public final class HttpService {
    /**
     * Milliseconds; BaseHttpTask.request uses the same pair, so a change here alters task requests
     * too.
     */
    public static final int CONNECT_TIMEOUT_MS = 15000;
    public static final int READ_TIMEOUT_MS = 20000;

    private static final ImageFetcher IMAGE_FETCHER = HttpService::get;

    private HttpService() {
    }

    public static ImageFetcher imageFetcher() {
        return IMAGE_FETCHER;
    }

    /** GETs the URL; a non-2xx answer is an IOException. */
    public static byte[] get(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
        conn.setReadTimeout(READ_TIMEOUT_MS);
        try {
            int code = conn.getResponseCode();
            // Only 200 to 299 counts as success; a 304 or 404, for example, throws with its code
            // and URL before any body is read.
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                return out.toByteArray();
            }
        } finally {
            // Runs on success and on any throw, so the connection is released either way.
            conn.disconnect();
        }
    }
}
