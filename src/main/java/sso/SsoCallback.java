/*
 * Fetches one account's referral code from the web-app server. The account id becomes a JSON body
 * when the object is built. When SSO parameters arrive, a background thread posts that body to the
 * server's referral endpoint and reads the code from the JSON reply. An SSO error, a non-200
 * status, an empty code or an I/O or parse failure all go to the callback's onResult, and a found
 * code goes to onSuccess. cancel() only mutes the callback: a request already running still
 * completes.
 */
package sso;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

import fa.HttpRequest;

import ssoserver.RestWebAppSsoParamsMgr;

import utils.StringCallback;

/**
 * Asks the referral service of the web-app server for the referral code of one account, signed in
 * with the web apps' SSO parameters. The code goes to the callback's onSuccess, a failure's reason
 * to its onResult; after cancel() neither is called.
 */
public class SsoCallback implements RestWebAppSsoParamsMgr.ISsoParametersListener {

    private final StringCallback m_callback;
    private final String m_request;
    /**
     * Volatile because cancel() is usually called on another thread than the worker thread that
     * reads this flag in answer().
     */
    private volatile boolean m_cancelled;

    public SsoCallback(String accountId, StringCallback callback) throws JSONException {
        m_callback = callback;
        m_request = new JSONObject().put("acctId", accountId).toString();
    }

    public void cancel() {
        m_cancelled = true;
    }

    @Override
    public void onSsoParameters(final RestWebAppSsoParamsMgr.SsoParamsHolder ssoParams) {
        // The HTTP call runs off the caller's thread. As a daemon thread, a request still in
        // flight does not keep the JVM alive.
        final Thread t = new Thread(() -> requestCode(ssoParams), "referral-code");
        t.setDaemon(true);
        t.start();
    }

    @Override
    public void onSsoError(String message, ErrorCode code) {
        answer(null, "SSO failed (" + code + "): " + message);
    }

    private void requestCode(RestWebAppSsoParamsMgr.SsoParamsHolder ssoParams) {
        final String url = ssoParams.getServerUrl().replaceAll("/+$", "") + "/referral/code?token=" + ssoParams.getToken();
        try (HttpRequest request = HttpRequest.open(url, "POST", Collections.singletonMap("Content-Type", "application/json"))) {
            try (OutputStream out = request.getOutputStream()) {
                out.write(m_request.getBytes(StandardCharsets.UTF_8));
            }
            final int status = request.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                answer(null, "referral service error " + status);
                return;
            }
            // optString returns an empty string when "code" is absent, so the empty check below
            // covers both a missing code and an empty one.
            final String code = new JSONObject(read(request.connection.getInputStream())).optString("code");
            if (code.isEmpty()) {
                answer(null, "no referral code in the answer");
            } else {
                answer(code, null);
            }
        } catch (IOException | JSONException e) {
            // String.valueOf turns a null exception message into the text "null", so onResult
            // still gets a string.
            answer(null, String.valueOf(e.getMessage()));
        }
    }

    @SuppressWarnings("unchecked")
    private void answer(String code, String error) {
        // Cancellation is checked only here, at delivery, so work already under way is finished
        // and its outcome is then dropped.
        if (m_cancelled) {
            return;
        }
        if (code != null) {
            m_callback.onSuccess(code);
        } else {
            m_callback.onResult(error);
        }
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream s = in) {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buf = new byte[1024];
            int n;
            // The loop ends when read returns -1 at end of stream, or 0.
            while ((n = s.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
