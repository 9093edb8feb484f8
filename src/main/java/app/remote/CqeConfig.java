package app.remote;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * The CQE services list as last received. The list is kept for cacheTimeMillis; after that
 * getServices answers an empty set, so the list is requested again.
 */
public final class CqeConfig {
    /** How long a received services list stays valid (the debug menu shortens it). */
    public static long cacheTimeMillis = TimeUnit.HOURS.toMillis(24);

    private static final CqeConfig INSTANCE = new CqeConfig();

    private volatile Set<ServiceDescriptor> m_services = Collections.emptySet();
    private volatile long m_receivedAt;

    private CqeConfig() {
    }

    public static CqeConfig getInstance() {
        return INSTANCE;
    }

    /** Reads the services list: an array of services, or an object with a "services" array. */
    public void parseServices(String json) throws JSONException {
        String text = json != null ? json.trim() : "";
        JSONArray array = text.startsWith("[") ? new JSONArray(text) : new JSONObject(text).getJSONArray("services");
        Set<ServiceDescriptor> services = new LinkedHashSet<>();
        for (int i = 0; i < array.length(); i++) {
            services.add(ServiceDescriptor.fromJson(array.getJSONObject(i)));
        }
        m_services = Collections.unmodifiableSet(services);
        m_receivedAt = System.currentTimeMillis();
    }

    /** The services while the list is fresh, else an empty set. */
    public Set getServices() {
        if (System.currentTimeMillis() - m_receivedAt > cacheTimeMillis) {
            return Collections.emptySet();
        }
        return m_services;
    }

    public void clear() {
        m_services = Collections.emptySet();
        m_receivedAt = 0;
    }
}
