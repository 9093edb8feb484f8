package http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import utils.Logger;
import utils.StringCallback;
import utils.UrlParamUtil;

/**
 * One HTTP request: the URL with its query params, the headers, and the body (data). Without a
 * method, a request with data is a POST and one without is a GET. The executor runs it and the
 * callback gets the response bytes (onSuccess) or the failure text (onResult).
 */
public class BaseHttpTask {
    public final HttpExecutor executor;
    public final String url;
    public final String data;
    public final String method;
    public final Map headers;
    public final Map params;

    public BaseHttpTask(HttpExecutor executor, String url, String data, Map headers, String method) {
        this(executor, url, data, method, headers, null);
    }

    public BaseHttpTask(HttpExecutor executor, String url, String data, String method, Map headers, Map params) {
        this.executor = executor != null ? executor : HttpExecutor.instance();
        this.url = url;
        this.data = data;
        this.method = method != null ? method : (data != null ? "POST" : "GET");
        this.headers = headers;
        this.params = params;
    }

    /** The name used in logs. */
    public String taskName() {
        return getClass().getSimpleName();
    }

    public String getTaskName() {
        return taskName();
    }

    /** The request headers (a new map each call, so subclasses may add to it). */
    public Map getHeaders() {
        Map result = new HashMap();
        if (headers != null) {
            result.putAll(headers);
        }
        return result;
    }

    /** The query params (a new map each call). */
    public Map getParams() {
        Map result = new HashMap();
        if (params != null) {
            result.putAll(params);
        }
        return result;
    }

    /** Starts the task; SSO tasks first fetch their parameters. */
    void start(StringCallback callback) {
        send(getHeaders(), getParams(), callback);
    }

    /** Sends the request with these headers and query params on a worker thread. */
    final void send(Map requestHeaders, Map query, StringCallback callback) {
        executor.submit(() -> {
            try {
                final byte[] body = request(requestHeaders, query);
                executor.deliver(() -> callback.onSuccess(body));
            } catch (IOException | RuntimeException e) {
                Logger.error(getTaskName() + " failed", e);
                final String reason = e.getMessage() != null ? e.getMessage() : e.toString();
                executor.deliver(() -> callback.onResult(reason));
            }
        });
    }

    /** Delivers a failure that happened before the request was sent. */
    final void fail(StringCallback callback, String reason) {
        executor.deliver(() -> callback.onResult(reason));
    }

    byte[] request(Map requestHeaders, Map query) throws IOException {
        StringBuilder target = new StringBuilder(url);
        if (query != null) {
            for (Object o : query.entrySet()) {
                Map.Entry e = (Map.Entry) o;
                UrlParamUtil.appendEncodedParam(target, String.valueOf(e.getKey()), e.getValue() != null ? String.valueOf(e.getValue()) : null);
            }
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(target.toString()).openConnection();
        conn.setConnectTimeout(HttpService.CONNECT_TIMEOUT_MS);
        conn.setReadTimeout(HttpService.READ_TIMEOUT_MS);
        conn.setRequestMethod(method);
        if (requestHeaders != null) {
            for (Object o : requestHeaders.entrySet()) {
                Map.Entry e = (Map.Entry) o;
                if (e.getKey() != null && e.getValue() != null) {
                    conn.setRequestProperty(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
                }
            }
        }
        try {
            if (data != null) {
                conn.setDoOutput(true);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(data.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code);
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    bytes.write(buf, 0, n);
                }
                return bytes.toByteArray();
            }
        } finally {
            conn.disconnect();
        }
    }
}
