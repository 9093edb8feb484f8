/*
 * Talks to the notification service over HTTP on behalf of one user. Every request method passes
 * an HTTP method, a path, query params, an optional JSON body and a Reply to run. run queues the
 * work on a single daemon thread, builds the URL from a system property plus ?user=, and routes
 * either the parsed JSON object or an error to the Reply. Each Reply then translates the result
 * into the caller's callback interface. requestFyis replaces the cached list that notifications
 * and unreadCount read, and listeners receive snapshot copies of it. Because one thread serves
 * every request, requests complete in the order they were queued, and every callback arrives on
 * that thread.
 */
package fyiclient;

import callbacks.Disclosure;

import feature.fyi.lib.model.DisclaimerCallback;
import feature.fyi.lib.model.DisclaimerResponse;
import feature.fyi.lib.model.ExtendedHtmlResponse;
import feature.fyi.lib.model.FYINotification;
import feature.fyi.lib.model.FyiType;

import fyicallback.ExtendedHtmlCallback;
import fyicallback.StatusCallback;

import fyiconfig.ConfigsCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.Logger;

import xa.ResultCallback;

import ya.ActiveConfigurationListener;
import ya.AllConfigurationListener;
import ya.FyiConfig;
import ya.PropertyBounds;
import ya.PropertyType;

/**
 * The client of the notification (FYI) service of the logged-in user: the notification list and
 * its read state, the disclaimers and extended HTML of notifications, the notification settings
 * (every type offered, the user's own settings) and the push settings. Requests go over HTTP to the
 * service at the setting {@link #BASE_URL_PROPERTY} and run one at a time on a background thread;
 * callbacks and listeners are called on that thread.
 */
public class FyiApiClient {

    /** Base URL of the FYI service (the web-app host); paths are /fyi/... */
    public static final String BASE_URL_PROPERTY = "tws.webapp.baseurl";

    /** Told about the settings of one notification type (subscribe). */
    public interface FyiListener {
        /**
         * subscribe calls onType first and accept second, with the config of the same type.
         */
        void accept(FyiConfig config);

        void onType(FyiType type);
    }

    private final String m_user;
    /**
     * Copy-on-write lets listeners be added or removed from any thread while the worker thread
     * iterates over them.
     */
    private final List<FyiNotificationListener> m_listeners = new CopyOnWriteArrayList<>();
    /**
     * Written only on the worker thread, by requestFyis. Callers on other threads read it through
     * notifications and unreadCount.
     */
    private final List<FYINotification> m_notifications = new CopyOnWriteArrayList<>();
    /**
     * A single worker thread keeps requests in the order they were submitted. It is a daemon, so
     * it does not keep the process alive.
     */
    private final ExecutorService m_executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "fyi-client");
        t.setDaemon(true);
        return t;
    });
    /** The feature-intro manager of the session, when one is attached. */
    private volatile Object m_introManager;

    public FyiApiClient(String user) {
        m_user = user;
    }

    public String getUser() {
        return m_user;
    }

    public Object introManager() {
        return m_introManager;
    }

    public void setIntroManager(Object introManager) {
        m_introManager = introManager;
    }

    public void addListener(FyiNotificationListener listener) {
        // Null and duplicate listeners are ignored, so each listener is told about an event only
        // once.
        if (listener != null && !m_listeners.contains(listener)) {
            m_listeners.add(listener);
        }
    }

    public void removeListener(FyiNotificationListener listener) {
        m_listeners.remove(listener);
    }

    /** The notifications received last, newest first. */
    public List<FYINotification> notifications() {
        // Copies the list first and then wraps the copy. Callers cannot change the cache, and a
        // later requestFyis does not alter a list already returned.
        return Collections.unmodifiableList(new ArrayList<>(m_notifications));
    }

    /** Count of notifications not read yet. */
    public int unreadCount() {
        // Counts the live read flags, so a notification marked by updateNotification is counted as
        // read at once, before the server answers.
        int n = 0;
        for (FYINotification f : m_notifications) {
            if (!f.isRead()) {
                n++;
            }
        }
        return n;
    }

    // ---- notifications

    /** Loads the user's notifications; the callback and the listeners get the whole list. */
    public void requestFyis(final Disclosure callback) {
        run("GET", "/fyi/notifications", null, null, new Reply() {
            public void onReply(int status, JSONObject json) throws JSONException {
                // If the answer has no "notifications" array, the list is empty and the cache is
                // cleared.
                List<FYINotification> list = parseNotifications(json.optJSONArray("notifications"));
                m_notifications.clear();
                m_notifications.addAll(list);
                // One snapshot is shared by all listeners and the callback.
                List<FYINotification> copy = notifications();
                for (FyiNotificationListener l : m_listeners) {
                    l.onNotifications(copy);
                }
                if (callback != null) {
                    callback.onLoaded(status, copy);
                }
            }

            public void onError(int status, String error) {
                for (FyiNotificationListener l : m_listeners) {
                    l.onFailure(status);
                }
                if (callback != null) {
                    // A positive status is an HTTP code of 400 or more. Zero means the service was
                    // not reached or its answer could not be parsed.
                    if (status > 0) {
                        callback.onServiceError(status);
                    } else {
                        callback.onError(error);
                    }
                }
            }
        });
    }

    /** Marks the notification read here and on the server; the listeners are told. */
    public void updateNotification(final FYINotification notification) {
        if (notification == null) {
            return;
        }
        // The notification is marked read locally before the POST is sent. It stays read even if
        // the request fails, because a failure is only logged.
        notification.setRead(true);
        run("POST", "/fyi/notifications/read", params("id", notification.getId()), null, new Reply() {
            public void onReply(int status, JSONObject json) {
                // The POST's answer body is ignored. Listeners get the marked notification plus a
                // snapshot of the cache.
                List<FYINotification> copy = notifications();
                for (FyiNotificationListener l : m_listeners) {
                    l.onNotification(notification, copy);
                }
            }

            public void onError(int status, String error) {
                Logger.error("FyiApiClient.updateNotification " + notification.getId() + ": " + error);
            }
        });
    }

    public void requestExtendedHtml(final String id, final ExtendedHtmlCallback callback) {
        run("GET", "/fyi/html", params("id", id), null, new Reply() {
            public void onReply(int status, JSONObject json) {
                // onStatus always comes before onExtendedHtml. optString with a null fallback
                // leaves the HTML null when the field is missing.
                callback.onStatus(status);
                callback.onExtendedHtml(new ExtendedHtmlResponse(id, json.optString("html", null)));
            }

            public void onError(int status, String error) {
                callback.onError(error);
            }
        });
    }

    // ---- disclaimers

    public void requestDisclaimer(PropertyType property, final DisclaimerCallback callback) {
        // A null property is sent as an empty property value.
        run("GET", "/fyi/disclaimer", params("property", code(property)), null, new Reply() {
            public void onReply(int status, JSONObject json) {
                Map<String, String> texts = new HashMap<>();
                JSONObject t = json.optJSONObject("texts");
                if (t != null) {
                    // Every key of the "texts" object is copied, and each value is read as a
                    // string. A missing "texts" object gives an empty map.
                    for (java.util.Iterator<String> it = t.keys(); it.hasNext(); ) {
                        String k = it.next();
                        texts.put(k, t.optString(k));
                    }
                }
                callback.onStatus(status);
                callback.onDisclaimer(new DisclaimerResponse(texts));
            }

            public void onError(int status, String error) {
                callback.onError(error);
            }
        });
    }

    /** The text of the property's disclaimer in the response, or null. */
    public static String extractDisclaimer(DisclaimerResponse response, PropertyType property) {
        // Returns null, instead of throwing, when the response or the property is null.
        return response != null && property != null ? response.getText(property.getCode()) : null;
    }

    /** Tells the server the user has read the disclaimer; the callback gets the status code. */
    public void sendDisclaimerRead(PropertyType property, final StatusCallback callback) {
        run("POST", "/fyi/disclaimer/read", params("property", code(property)), null, new Reply() {
            public void onReply(int status, JSONObject json) {
                callback.onStatus(status);
            }

            public void onError(int status, String error) {
                callback.onError(error);
            }
        });
    }

    // ---- settings

    /** The user's settings of every notification type, with the disclaimer read states. */
    public void requestConfigs(final ConfigsCallback callback) {
        run("GET", "/fyi/configs", null, null, new Reply() {
            public void onReply(int status, JSONObject json) throws JSONException {
                callback.onStatus(status);
                // The status goes to onStatus and again to onConfigs.
                callback.onConfigs(status, parseConfigs(json.optJSONArray("configs")));
            }

            public void onError(int status, String error) {
                callback.onError(error);
            }
        });
    }

    /** Every notification type the server offers, with the limits of their properties. */
    public void requestAllConfiguration(final AllConfigurationListener listener) {
        run("GET", "/fyi/configs/all", null, null, new Reply() {
            public void onReply(int status, JSONObject json) throws JSONException {
                // The listener gets 0 as its code, not the HTTP status.
                listener.onConfiguration(0, parseConfigs(json.optJSONArray("configs")));
                listener.onComplete(0);
            }

            public void onError(int status, String error) {
                listener.onError(error);
            }
        });
    }

    /** The user's own settings (the chosen ranges). */
    public void requestActiveConfiguration(final ActiveConfigurationListener listener) {
        // Uses the same path as requestConfigs and subscribe, and reports through the listener
        // interface instead of ConfigsCallback.
        run("GET", "/fyi/configs", null, null, new Reply() {
            public void onReply(int status, JSONObject json) throws JSONException {
                listener.onConfiguration(0, parseConfigs(json.optJSONArray("configs")));
                listener.onComplete(0);
            }

            public void onError(int status, String error) {
                listener.onError(error);
            }
        });
    }

    /** Saves the user's settings (a list of FyiConfig). */
    public void saveConfiguration(List configs, final ResultCallback result) {
        JSONObject body = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            // Each element is cast to FyiConfig on the caller's thread, so the list must hold only
            // FyiConfig objects.
            for (Object c : configs) {
                array.put(toJson((FyiConfig) c));
            }
            body.put("configs", array);
        } catch (JSONException e) {
            // A serialisation failure is reported before any request is queued, and no HTTP call
            // is made.
            result.onError(String.valueOf(e.getMessage()));
            return;
        }
        // The settings go as a JSON body. Success is reported as onComplete(0) whatever the answer
        // contains.
        run("POST", "/fyi/configs", null, body.toString(), resultReply(result));
    }

    /** Saves whether this device gets push notifications, with its push token. */
    public void savePushSettings(String pushToken, boolean enabled, final ResultCallback result) {
        // Both values go in the query string and no body is sent. A null token becomes an empty
        // token, and enabled becomes "true" or "false".
        run("POST", "/fyi/push", params("token", pushToken != null ? pushToken : "", "enabled", String.valueOf(enabled)),
                null, resultReply(result));
    }

    // ---- push-enabled devices

    /** Told the user's push-enabled devices (JSON objects: id, name, model, lastUsed), or why not. */
    public interface DevicesCallback {
        void onDevices(JSONArray devices);

        void onError(String error);
    }

    /** The devices of the user that get push notifications. */
    public void requestDevices(final DevicesCallback callback) {
        run("GET", "/fyi/devices", null, null, devicesReply(callback));
    }

    /** Stops push notifications to one device; the callback gets the devices left. */
    public void removeDevice(String deviceId, final DevicesCallback callback) {
        run("POST", "/fyi/devices/remove", params("id", deviceId), null, devicesReply(callback));
    }

    private static Reply devicesReply(final DevicesCallback callback) {
        return new Reply() {
            public void onReply(int status, JSONObject json) {
                JSONArray devices = json.optJSONArray("devices");
                // A missing "devices" array is replaced by an empty one, so the callback never
                // receives null.
                callback.onDevices(devices != null ? devices : new JSONArray());
            }

            public void onError(int status, String error) {
                callback.onError(error);
            }
        };
    }

    /**
     * Tells the listener the type and settings of one notification type (by code, e.g. "TP"), when
     * the server offers it.
     */
    public void subscribe(final String typeCode, final FyiListener listener) {
        run("GET", "/fyi/configs", null, null, new Reply() {
            public void onReply(int status, JSONObject json) throws JSONException {
                // Only the first config with the code is used. If none matches, the listener is
                // not called at all, and errors are only logged.
                FyiConfig config = getConfigByTypeCode(parseConfigs(json.optJSONArray("configs")), typeCode);
                if (config != null) {
                    listener.onType(config.getType());
                    listener.accept(config);
                }
            }

            public void onError(int status, String error) {
                Logger.error("FyiApiClient.subscribe " + typeCode + ": " + error);
            }
        });
    }

    /**
     * Drops from target the configs of types that source lacks, so that after syncing both ways the
     * two lists hold the same types.
     */
    public static void syncConfigs(List target, List source) {
        // Does nothing when either list is null.
        if (target == null || source == null) {
            return;
        }
        // Iterates over a copy so that removing from target does not disturb the loop. For
        // example, target types TP and XX with source type TP leave only TP in target.
        for (Object o : new ArrayList<Object>(target)) {
            FyiConfig c = (FyiConfig) o;
            if (getConfigByTypeCode(source, c.getType().getCode()) == null) {
                target.remove(c);
            }
        }
    }

    /** The first config of the type code, or null. */
    public static FyiConfig getConfigByTypeCode(List configs, String typeCode) {
        if (configs != null) {
            for (Object o : configs) {
                FyiConfig c = (FyiConfig) o;
                // Configs with no type are skipped, and a null typeCode matches nothing.
                if (c.getType() != null && typeCode != null && typeCode.equals(c.getType().getCode())) {
                    return c;
                }
            }
        }
        return null;
    }

    // ---- JSON

    static List<FYINotification> parseNotifications(JSONArray array) throws JSONException {
        List<FYINotification> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // A missing object or "id" throws, and run then reports the whole answer through
                // onError with status 0.
                JSONObject o = array.getJSONObject(i);
                JSONObject d = o.optJSONObject("disclaimer");
                list.add(new FYINotification(o.getString("id"), o.optString("type"), o.optString("headline"),
                        o.optString("body"), o.optLong("time"), o.optBoolean("read"), o.optBoolean("external"),
                        o.optBoolean("html"), d != null ? new PropertyType(d.getString("code"), d.optString("name")) : new PropertyType(null, null)));
            }
        }
        return list;
    }

    static List<FyiConfig> parseConfigs(JSONArray array) throws JSONException {
        List<FyiConfig> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                // "type" is required. "enabled" defaults to true when absent, while "on",
                // "required" and "read" default to false.
                FyiConfig c = new FyiConfig(new FyiType(o.getString("type"), o.optString("name"), o.optString("description")),
                        o.optBoolean("enabled", true));
                c.setOn(o.optBoolean("on"));
                c.setRequired(o.optBoolean("required"));
                c.setTitle(o.optString("title", ""));
                JSONObject p = o.optJSONObject("property");
                if (p != null) {
                    c.setProperty(new PropertyType(p.getString("code"), p.optString("name")));
                }
                c.setRead(o.optBoolean("read"));
                JSONArray bounds = o.optJSONArray("bounds");
                if (bounds != null) {
                    for (int j = 0; j < bounds.length(); j++) {
                        JSONObject b = bounds.getJSONObject(j);
                        // Each bound is keyed by its property and built from its "value" string. A
                        // bound missing "code" or "value" throws.
                        c.getPropertyBounds().put(new PropertyType(b.getString("code"), b.optString("name")),
                                new PropertyBounds(b.getString("value")));
                    }
                }
                list.add(c);
            }
        }
        return list;
    }

    static JSONObject toJson(FyiConfig c) throws JSONException {
        // Only type, on, enabled and bounds are sent. Title, required, property and read are not
        // written.
        JSONObject o = new JSONObject().put("type", c.getType().getCode()).put("on", c.isOn()).put("enabled", c.isEnabled());
        JSONArray bounds = new JSONArray();
        for (Map.Entry<PropertyType, PropertyBounds> e : c.getPropertyBounds().entrySet()) {
            bounds.put(new JSONObject().put("code", e.getKey().getCode()).put("value", e.getValue().encode()));
        }
        return o.put("bounds", bounds);
    }

    // ---- HTTP

    private interface Reply {
        /**
         * A JSONException thrown here is caught by run and turned into onError with status 0.
         */
        void onReply(int status, JSONObject json) throws JSONException;

        /** status is the HTTP code, or 0 when the service could not be reached. */
        void onError(int status, String error);
    }

    /**
     * Ignores the status and the answer body. Any answer below 400 counts as success and calls
     * onComplete(0).
     */
    private static Reply resultReply(final ResultCallback result) {
        return new Reply() {
            public void onReply(int status, JSONObject json) {
                result.onComplete(0);
            }

            public void onError(int status, String error) {
                result.onError(error);
            }
        };
    }

    /**
     * A null property gives an empty string, so the query parameter is still sent.
     */
    private static String code(PropertyType property) {
        return property != null ? property.getCode() : "";
    }

    private static Map<String, String> params(String... kv) {
        Map<String, String> m = new java.util.LinkedHashMap<>();
        // Reads the arguments as key-value pairs and drops a trailing unpaired key: params("id",
        // "7", "x") gives {id=7}. The LinkedHashMap keeps the call order in the query.
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    private void run(final String method, final String path, final Map<String, String> params, final String body,
                     final Reply reply) {
        m_executor.execute(() -> {
            int status = 0;
            String text;
            try {
                StringBuilder url = new StringBuilder(System.getProperty(BASE_URL_PROPERTY, "")).append(path)
                        .append("?user=").append(URLEncoder.encode(m_user != null ? m_user : "", "UTF-8"));
                if (params != null) {
                    for (Map.Entry<String, String> e : params.entrySet()) {
                        // Values are URL-encoded with UTF-8, but keys are appended as given.
                        url.append('&').append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
                    }
                }
                HttpURLConnection c = (HttpURLConnection) new URL(url.toString()).openConnection();
                c.setRequestMethod(method);
                c.setConnectTimeout(10000);
                c.setReadTimeout(15000);
                // Output is turned on and a JSON content type is set only when there is a body, so
                // bodiless requests send none.
                if (body != null) {
                    c.setDoOutput(true);
                    c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    try (OutputStream out = c.getOutputStream()) {
                        out.write(body.getBytes(StandardCharsets.UTF_8));
                    }
                }
                status = c.getResponseCode();
                // For codes of 400 or more the error stream is read instead, and that stream may
                // be null.
                text = read(status < 400 ? c.getInputStream() : c.getErrorStream());
                c.disconnect();
            } catch (IOException e) {
                // Any IOException, from building the URL to reading the answer, is reported with
                // status 0 and the exception message.
                Logger.error("FyiApiClient " + path + " failed: " + e);
                reply.onError(0, String.valueOf(e.getMessage()));
                return;
            }
            // The error answer's text is dropped, and the Reply gets only the code and a generic
            // message.
            if (status >= 400) {
                reply.onError(status, "FYI service error " + status + " for " + path);
                return;
            }
            try {
                // An empty answer becomes an empty object, so replies read their fields' defaults.
                // A non-object answer throws and is reported as unreadable.
                reply.onReply(status, text.isEmpty() ? new JSONObject() : new JSONObject(text));
            } catch (JSONException e) {
                // Reported with status 0 even though HTTP succeeded, so requestFyis calls onError
                // here, not onServiceError.
                reply.onError(0, "FYI service answer unreadable: " + e.getMessage());
            }
        });
    }

    private static String read(InputStream in) throws IOException {
        // A missing stream reads as an empty string.
        if (in == null) {
            return "";
        }
        try (InputStream s = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = s.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            // The answer is always decoded as UTF-8, whatever charset the server declares.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
