/*
 * Sends one SSO-signed HTTP request once the SSO parameters arrive and passes the outcome to a
 * handler. An invalid token or an SSO error fails the proxy, and nothing is sent. Otherwise the
 * handler is built and the request runs on the executor picked by the request type. A 2xx answer
 * that the handler accepts goes to onSuccess. Any other status, a rejected body or an I/O error
 * goes to onResult as a text that starts with serviceId.
 */
package service.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import app.remote.HttpCallbackResult;
import app.remote.RequestExecutorHub;
import app.remote.ResponseHandler;
import app.sso.HttpRequestExecutorProvider;

import ssoserver.RestWebAppSsoParamsMgr;

import utils.StringCallback;

/**
 * One request to a REST service that is signed in with SSO (RestWebAppSsoParamsMgr.requestWithSso):
 * once the SSO parameters are there it is sent (POST with postBody, else GET, with the headers and
 * the SSO token as query parameter "token") on the executor of its request type; the handler that
 * createRequest makes gets the answer, failures go to the proxy.
 */
public abstract class ServiceBase implements RestWebAppSsoParamsMgr.ISsoParametersListener {
    public final String serviceId;
    public final String serviceUrl;
    public final Map<String, String> headers;
    public final String postBody;
    public final ServiceProxy proxy;
    public final HttpRequestExecutorProvider.RequestType type;

    public ServiceBase(String serviceId, String serviceUrl, Map<String, String> headers, String postBody,
                       ServiceProxy proxy, HttpRequestExecutorProvider.RequestType type) {
        this.serviceId = serviceId;
        this.serviceUrl = serviceUrl;
        this.headers = headers;
        this.postBody = postBody;
        this.proxy = proxy;
        this.type = type;
    }

    /** The handler of one run; callback is the callback of the whole request (the proxy). */
    public abstract ResponseHandler createRequest(StringCallback<?> callback);

    @Override
    public void onSsoParameters(RestWebAppSsoParamsMgr.SsoParamsHolder ssoParams) {
        // An invalid token ends the request here, before any handler is made.
        if (!ssoParams.isValid()) {
            proxy.onFailure("SSO token is invalid: " + ssoParams);
            return;
        }
        final ResponseHandler handler = createRequest(proxy);
        // The token is read and the request sent on the executor's thread, not the caller's.
        HttpRequestExecutorProvider.getExecutor(type).execute(() -> send(ssoParams.getToken(), handler));
    }

    @Override
    public void onSsoError(String message, ErrorCode code) {
        proxy.onFailure(message);
    }

    private void send(String token, ResponseHandler handler) {
        HttpURLConnection c = null;
        try {
            c = (HttpURLConnection) new URL(RequestExecutorHub.withQuery(serviceUrl, Collections.singletonMap("token", token))).openConnection();
            // The connect limit is 15 s and the read limit 30 s; a timeout is an IOException and
            // ends at the catch below.
            c.setConnectTimeout(15000);
            c.setReadTimeout(30000);
            if (headers != null) {
                for (Map.Entry<String, String> h : headers.entrySet()) {
                    c.setRequestProperty(h.getKey(), h.getValue());
                }
            }
            // With no body the connection keeps HttpURLConnection's default method, GET.
            if (postBody != null) {
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(postBody.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = c.getResponseCode();
            // From status 400 up the error stream is read; it may be null, and read turns that
            // into "".
            String body = read(status < 400 ? c.getInputStream() : c.getErrorStream());
            // A 3xx status also fails, since only status/100 == 2 counts. A 404 with no body gives
            // "id: HTTP 404 (empty answer)". A 200 whose body the handler rejects gives "id: HTTP
            // 200: " followed by the body.
            if (status / 100 == 2 && handler.isValid(body)) {
                handler.onSuccess(new HttpCallbackResult(String.valueOf(status), body));
            } else {
                handler.onResult(serviceId + ": HTTP " + status + (body.isEmpty() ? " (empty answer)" : ": " + body));
            }
        } catch (IOException e) {
            // Only IOException is caught; runtime exceptions leave send after the finally block.
            handler.onResult(serviceId + ": " + e);
        } finally {
            // Runs on every path, so the connection is released after success, failure or an
            // exception.
            if (c != null) {
                c.disconnect();
            }
        }
    }

    /**
     * Reads the stream to its end, then decodes it as UTF-8 in one step, so a multi-byte character
     * split across two chunks stays whole.
     */
    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = stream.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
