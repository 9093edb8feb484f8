package control;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import melneno.RestWebAppName;

import pb.LinkCallback;
import pb.LinkInfo;
import pb.LinkTypes;

/**
 * Hands out the links the server provides (web-app pages, help pages, services), by kind. Links
 * are asked from the links service (its address is the setting {@link #LINKS_URL_PROPERTY}) and
 * kept by id once received.
 */
public class ControlManager {

    /** Base URL of the links service; GET {base}/links?type=KEY answers {"links":[{"id","url","sso"}]}. */
    public static final String LINKS_URL_PROPERTY = "tws.webapp.baseurl";

    private static final ControlManager INSTANCE = new ControlManager();

    private final Map<String, LinkInfo> m_values = new ConcurrentHashMap<>();

    public static ControlManager instance() {
        return INSTANCE;
    }

    /** The trading mode (live or paper) of the session's login; null before a login. */
    public login.LoginMode tradingMode() {
        return zenralio.shared.app.AppContext.instance().getLoginMode();
    }

    public static ControlManager getInstance() {
        return INSTANCE;
    }

    public static ControlManager getLinkService() {
        return INSTANCE;
    }

    /** Every link received so far, by id. */
    public Map<String, LinkInfo> getValues() {
        return Collections.unmodifiableMap(m_values);
    }

    public LinkInfo getLink(Object type) {
        return m_values.get(keyOf(type));
    }

    public void requestWebAppLinks(RestWebAppName name, LinkCallback callback) {
        requestLinks(name.linkKey(), callback);
    }

    /**
     * Asks the links service for the links of one kind (a LinkTypes, RestWebAppName or key) on a
     * background thread; the callback gets the map id -> list of its LinkInfo, or the reason it failed.
     */
    public void requestLinks(final Object type, final LinkCallback callback) {
        final String key = keyOf(type);
        Thread t = new Thread(() -> {
            try {
                Map<String, LinkInfo> links = fetch(key);
                m_values.putAll(links);
                // Callers read each id's entry as the list of its links (CompanyLogoLoader,
                // ImpactSearchSubscription, LinkBinder); findLink takes the first.
                Map<String, java.util.List<LinkInfo>> byId = new HashMap<>();
                for (Map.Entry<String, LinkInfo> e : links.entrySet()) {
                    byId.put(e.getKey(), Collections.singletonList(e.getValue()));
                }
                callback.onLinksReceived(byId);
            } catch (Exception e) {
                utils.Logger.error("ControlManager.requestLinks " + key + " failed: " + e);
                callback.onError(String.valueOf(e.getMessage()));
            }
        }, "links-" + key);
        t.setDaemon(true);
        t.start();
    }

    public static LinkInfo linkInfo(RestWebAppName name, Map links) {
        return findLink(name.linkKey(), links);
    }

    public static LinkInfo findLink(Object type, Map links) {
        if (links == null) {
            return null;
        }
        Object link = links.get(keyOf(type));
        if (link instanceof java.util.List && !((java.util.List) link).isEmpty()) {
            link = ((java.util.List) link).get(0);
        }
        return link instanceof LinkInfo ? (LinkInfo) link : null;
    }

    public static LinkInfo linkFor(Object type, Map links) {
        return findLink(type, links);
    }

    private static String keyOf(Object type) {
        if (type instanceof LinkTypes) {
            return ((LinkTypes) type).key();
        }
        if (type instanceof RestWebAppName) {
            return ((RestWebAppName) type).linkKey();
        }
        return String.valueOf(type);
    }

    private static Map<String, LinkInfo> fetch(String key) throws Exception {
        String base = System.getProperty(LINKS_URL_PROPERTY);
        if (base == null || base.isEmpty()) {
            throw new IllegalStateException("no links service configured");
        }
        URL url = new URL(base + "/links?type=" + URLEncoder.encode(key, "UTF-8"));
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IllegalStateException("links service answered " + conn.getResponseCode());
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                JSONArray array = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8)).optJSONArray("links");
                Map<String, LinkInfo> links = new HashMap<>();
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject o = array.getJSONObject(i);
                        links.put(o.getString("id"), new LinkInfo(o.getString("id"), o.getString("url"), o.optBoolean("sso", true)));
                    }
                }
                return links;
            }
        } finally {
            conn.disconnect();
        }
    }
}
