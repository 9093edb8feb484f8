package ssoserver;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Keeps the SSO parameters (token, user, web-app host) per SSO type and hands them to the web apps
 * that ask. A request is answered from the stored parameters while they are valid; otherwise the
 * listener waits until the {@link SsoSource} delivers new ones. The host the web apps are loaded
 * from is a setting (system property {@link #BASE_URL_PROPERTY}).
 */
public class RestWebAppSsoParamsMgr {

    public static final String BASE_URL_PROPERTY = "tws.webapp.baseurl";

    /** SSO kinds the web apps use. */
    public enum SSOTypeForWebApps {
        REUTERS2,
        CQE;

        /** Debug switch: makes the next REUTERS2 answer look invalidated by CQE. */
        public static final AtomicBoolean s_simulateR2CQEInvalidate = new AtomicBoolean(false);

        private volatile boolean m_allowed = true;

        public boolean isAllowed() {
            return m_allowed;
        }

        public void setAllowed(boolean allowed) {
            m_allowed = allowed;
        }

        /** Name used in logs and URLs. */
        public String codeName() {
            return name().toLowerCase(java.util.Locale.ROOT);
        }
    }

    /** SSO parameters as received. */
    public static class SsoParams {
        private final String m_serverUrl;
        private final String m_token;
        private final String m_userName;

        public SsoParams(String serverUrl, String token, String userName) {
            m_serverUrl = serverUrl;
            m_token = token;
            m_userName = userName;
        }

        public String getServerUrl() {
            return m_serverUrl;
        }

        public String getToken() {
            return m_token;
        }

        public String getUserName() {
            return m_userName;
        }

        public boolean isValid() {
            return m_token != null && !m_token.isEmpty() && m_serverUrl != null && !m_serverUrl.isEmpty();
        }

        @Override
        public String toString() {
            return getClass().getSimpleName() + "[server=" + m_serverUrl + ", user=" + m_userName + ", token=" + (m_token != null ? "set" : "null") + "]";
        }
    }

    /** Parameters handed to one web app; carries the SSO type they belong to. */
    public static class SsoParamsHolder extends SsoParams {
        private final SSOTypeForWebApps m_type;

        public SsoParamsHolder(SSOTypeForWebApps type, String serverUrl, String token, String userName) {
            super(serverUrl, token, userName);
            m_type = type;
        }

        public SSOTypeForWebApps getType() {
            return m_type;
        }

        /** The credential the SSO request carries (the token). */
        public String getCredential() {
            return getToken();
        }

        /** The user the parameters belong to. */
        public String getUserId() {
            return getUserName();
        }
    }

    public interface ISsoParametersListener {
        enum ErrorCode { MISCONFIGURATION, NOT_LOGGED_IN, NETWORK, TIMEOUT }

        default void onSsoParameters(SsoParamsHolder ssoParams) {
            onParamsReceived(ssoParams);
        }

        default void onSsoError(String message, ErrorCode code) {
            onError(message, code);
        }

        default void onParamsReceived(SsoParams ssoParams) {
        }

        default void onError(String message, ErrorCode code) {
        }
    }

    /** Where fresh SSO parameters come from (the session after login). */
    public interface SsoSource {
        /** Asks for new parameters; the answer goes to {@link #onParams} or {@link #onError}. */
        void request(SSOTypeForWebApps type);
    }

    private static final Map<SSOTypeForWebApps, SsoParamsHolder> s_params = new ConcurrentHashMap<>();
    private static final Map<SSOTypeForWebApps, List<ISsoParametersListener>> s_waiting = new ConcurrentHashMap<>();
    private static volatile SsoSource s_source;

    public static void setSource(SsoSource source) {
        s_source = source;
    }

    /** Base URL of the web-app host (setting). */
    public static String webAppBaseUrl() {
        return System.getProperty(BASE_URL_PROPERTY, "");
    }

    public static void requestParams(Context context, SSOTypeForWebApps type, ISsoParametersListener listener) {
        requestParams(context, type, listener, false);
    }

    /**
     * Answers at once from valid stored parameters unless {@code immediate} asks for fresh ones;
     * otherwise the listener waits for the source. Without a source the listener gets NOT_LOGGED_IN.
     */
    public static void requestParams(Context context, SSOTypeForWebApps type, ISsoParametersListener listener, boolean immediate) {
        SsoParamsHolder stored = s_params.get(type);
        if (!immediate && stored != null && stored.isValid() && !(type == SSOTypeForWebApps.REUTERS2 && SSOTypeForWebApps.s_simulateR2CQEInvalidate.getAndSet(false))) {
            listener.onSsoParameters(stored);
            return;
        }
        SsoSource source = s_source;
        if (source == null) {
            listener.onSsoError("not logged in", ISsoParametersListener.ErrorCode.NOT_LOGGED_IN);
            return;
        }
        s_waiting.compute(type, (t, l) -> {
            List<ISsoParametersListener> list = l != null ? l : new CopyOnWriteArrayList<>();
            list.add(listener);
            return list;
        });
        source.request(type);
    }

    /** Sends a service request signed in with the SSO parameters of the type (once they are there). */
    public static void requestWithSso(Context context, SSOTypeForWebApps type, service.http.ServiceBase request) {
        requestParams(context, type, request);
    }

    public static void removeListener(SSOTypeForWebApps type, ISsoParametersListener listener) {
        List<ISsoParametersListener> list = s_waiting.get(type);
        if (list != null) {
            list.remove(listener);
        }
    }

    /** Stores new parameters and hands them to every waiting listener. */
    public static void onParams(SsoParamsHolder params) {
        s_params.put(params.getType(), params);
        for (ISsoParametersListener l : drain(params.getType())) {
            l.onSsoParameters(params);
        }
    }

    public static void onError(SSOTypeForWebApps type, String message, ISsoParametersListener.ErrorCode code) {
        for (ISsoParametersListener l : drain(type)) {
            l.onSsoError(message, code);
        }
    }

    /** Drops stored parameters (logout). */
    public static void clear() {
        s_params.clear();
    }

    public static SsoParamsHolder storedParams(SSOTypeForWebApps type) {
        return s_params.get(type);
    }

    private static List<ISsoParametersListener> drain(SSOTypeForWebApps type) {
        List<ISsoParametersListener> list = s_waiting.remove(type);
        return list != null ? new ArrayList<>(list) : new ArrayList<>();
    }
}
