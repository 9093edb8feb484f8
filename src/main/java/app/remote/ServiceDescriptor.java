package app.remote;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/** One service of the CQE services list: its id, its URL and the query params it requires. */
public class ServiceDescriptor {
    private final String m_id;
    private final String m_url;
    private final Set<String> m_requiredParams;

    public ServiceDescriptor(String id, String url, Set<String> requiredParams) {
        m_id = id;
        m_url = url;
        m_requiredParams = requiredParams != null ? new LinkedHashSet<>(requiredParams) : new LinkedHashSet<>();
    }

    /** Reads {"id": ..., "url": ..., "required_params": [...]}. */
    public static ServiceDescriptor fromJson(JSONObject json) {
        Set<String> required = new LinkedHashSet<>();
        JSONArray params = json.optJSONArray("required_params");
        if (params != null) {
            for (int i = 0; i < params.length(); i++) {
                required.add(params.optString(i));
            }
        }
        return new ServiceDescriptor(json.optString("id", null), json.optString("url", null), required);
    }

    public String getId() {
        return m_id;
    }

    public String getUrl() {
        return m_url;
    }

    /** A copy, so callers may remove the params they fill themselves. */
    public Set getRequiredParams() {
        return new LinkedHashSet<>(m_requiredParams);
    }

    public Set<String> requiredParams() {
        return Collections.unmodifiableSet(m_requiredParams);
    }

    @Override
    public String toString() {
        return "ServiceDescriptor[" + m_id + " " + m_url + "]";
    }
}
