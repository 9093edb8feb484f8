/*
 * Runs HTTP GET requests on the executor the caller supplies. execute submits a task that builds
 * the URL with withQuery and reads it with get, using the handler's own parsing when it returns
 * text and a UTF-8 read of the body otherwise. The handler then gets one text through onResult.
 * That text is an error text when the handler rejects the response or when an IOException occurs.
 */
package app.remote;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.Executor;

import utils.Logger;

/**
 * Runs REST requests of the app's services: GET of url with the parameters as query, on the given
 * executor. The handler gets the response text when it is valid, else an error text.
 */
public class RequestExecutorHub {

    public static final RequestExecutorHub INSTANCE = new RequestExecutorHub();

    public static RequestExecutorHub getInstance() {
        return INSTANCE;
    }

    public void execute(String service, String operation, Map params, String url, ResponseHandler handler, Executor executor) {
        executor.execute(() -> {
            String result;
            try {
                result = get(withQuery(url, params), handler);
                // A rejected response is replaced by an error text naming the service and
                // operation.
                if (!handler.isValid(result)) {
                    result = "invalid response of " + service + "/" + operation;
                }
            } catch (IOException e) {
                Logger.warn("RequestExecutorHub: " + service + "/" + operation + " failed: " + e);
                result = "request failed: " + e.getMessage();
            }
            handler.onResult(result);
        });
    }

    public static String withQuery(String url, Map params) throws UnsupportedEncodingException {
        if (params == null || params.isEmpty()) {
            return url;
        }
        // Parameters are added after any existing query. For example, "x?a=1" with {b: 2} becomes
        // "x?a=1&b=2".
        StringBuilder sb = new StringBuilder(url).append(url.contains("?") ? '&' : '?');
        boolean first = true;
        for (Object o : params.entrySet()) {
            Map.Entry e = (Map.Entry) o;
            if (!first) {
                sb.append('&');
            }
            first = false;
            // Keys and values go through String.valueOf and are then UTF-8 URL-encoded, so a null
            // value is sent as "null".
            sb.append(URLEncoder.encode(String.valueOf(e.getKey()), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
        }
        return sb.toString();
    }

    public static String get(String url, ResponseHandler handler) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Connecting waits up to 15 s and each read up to 30 s. A timeout is an IOException, which
        // execute turns into an error text.
        c.setConnectTimeout(15000);
        c.setReadTimeout(30000);
        // An HTTP error status makes getInputStream throw an IOException.
        try (InputStream in = c.getInputStream()) {
            String parsed = handler.parseStream(in);
            // A null from the handler means it did not consume the body, so the raw body is read
            // instead.
            if (parsed != null) {
                return parsed;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            // The connection is released whether reading succeeds or throws.
            c.disconnect();
        }
    }
}
