/*
 * Keeps a process-wide table from each RestWebAppName to its init params and a one-entry link map.
 * The table is filled by store, directly or through initFromJson, and emptied by clear. Both store
 * and clear then run every refresh listener synchronously on the calling thread. The listener list
 * is copy-on-write, so a listener may add or remove listeners while a notification is running.
 */
package melneno;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import pb.LinkInfo;

import zenralio.shared.web.WebAppParams;

/**
 * Init data and links of the web apps, by name, as the server described them (stored descriptor
 * file "webapps.json" or a links answer). Listeners are told when the table changes.
 */
public class WebAppCache {

    /**
     * Entries are never edited in place: store replaces the whole entry for a name.
     */
    private static final Map<RestWebAppName, WebAppCache> s_cache = new ConcurrentHashMap<>();
    private static final List<Runnable> s_refreshListeners = new CopyOnWriteArrayList<>();

    private final RestWebAppName m_name;
    private final WebAppParams m_initData;
    /**
     * Keyed by linkKey(), which is the enum constant's name; store wraps it unmodifiable.
     */
    private final Map m_links;

    public WebAppCache(RestWebAppName name, WebAppParams initData, Map links) {
        m_name = name;
        m_initData = initData;
        m_links = links;
    }

    public RestWebAppName name() {
        return m_name;
    }

    public WebAppParams initData() {
        return m_initData;
    }

    /**
     * Guards null because ConcurrentHashMap.get(null) throws NullPointerException.
     */
    public static WebAppCache find(RestWebAppName name) {
        return name != null ? s_cache.get(name) : null;
    }

    /** The links the app was stored with, or null when it is not known yet. */
    public static Map links(RestWebAppName name) {
        WebAppCache cache = find(name);
        return cache != null ? cache.m_links : null;
    }

    public static void store(RestWebAppName name, WebAppParams initData) {
        Map links = new HashMap();
        // With null initData the entry gets an empty link map, so links(name) returns an empty map
        // rather than null. For MARKETS with SSO not skipped, the single link is
        // LinkInfo("MARKETS", baseUrl, true).
        if (initData != null) {
            links.put(name.linkKey(), new LinkInfo(name.linkKey(), initData.getBaseUrl(), !initData.isSkipSsoAuthentication()));
        }
        // The put happens before notifyRefresh, so listeners already see the new entry.
        s_cache.put(name, new WebAppCache(name, initData, Collections.unmodifiableMap(links)));
        notifyRefresh();
    }

    /**
     * Listeners are notified even when the table was already empty.
     */
    public static void clear() {
        s_cache.clear();
        notifyRefresh();
    }

    /**
     * Fills the cache from the descriptor JSON: {"webapps":[{"name":"MARKETS","url":"...",
     * "sso":true,"title":"..."}]}. Unknown names are skipped.
     */
    public static void initFromJson(String json) {
        try {
            JSONArray apps = new JSONObject(json).optJSONArray("webapps");
            if (apps != null) {
                for (int i = 0; i < apps.length(); i++) {
                    JSONObject app = apps.getJSONObject(i);
                    // optString returns "" for a missing name, and byName finds no match for it,
                    // so the entry is skipped.
                    RestWebAppName name = byName(app.optString("name"));
                    if (name != null) {
                        // A missing "url" becomes "", and a missing "sso" counts as true.
                        WebAppParams params = WebAppParams.fromPbParams(new LinkInfo(name.linkKey(), app.optString("url"), app.optBoolean("sso", true)));
                        String title = app.optString("title", null);
                        if (title != null) {
                            params.setTitle(title);
                        }
                        // Each recognized app triggers its own notification, so a file with three
                        // known apps notifies three times.
                        store(name, params);
                    }
                }
            }
        } catch (JSONException e) {
            // Apps stored before the malformed entry stay in the table.
            utils.Logger.error("WebAppCache.initFromJson: " + e.getMessage());
        }
    }

    public static void addRefreshListener(Runnable listener) {
        s_refreshListeners.add(listener);
    }

    public static void removeRefreshListener(Runnable listener) {
        s_refreshListeners.remove(listener);
    }

    /**
     * Listeners run in registration order. An exception thrown by one listener stops the rest and
     * reaches the caller after the table has changed.
     */
    private static void notifyRefresh() {
        for (Runnable r : s_refreshListeners) {
            r.run();
        }
    }

    /**
     * A linear scan rather than valueOf, so an unknown or null name yields null instead of
     * throwing.
     */
    private static RestWebAppName byName(String name) {
        for (RestWebAppName n : RestWebAppName.values()) {
            if (n.name().equals(name)) {
                return n;
            }
        }
        return null;
    }
}
