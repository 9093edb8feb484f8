/*
 * Caches the user's web-app section settings in memory and writes each save through to the given
 * PrefStore as a JSON string. load binds the store, drops the cached per-instance visibility, and
 * reads the section order and overall visibility at once. Per-instance visibility is read lazily
 * on the first getVisibility for that instance. Every method is synchronized on the instance, so
 * the cache maps and m_prefs share one lock.
 */
package zenralio.shared.persistent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Which sections of the web-app screens the user shows, and in what order: per web instance a
 * map of section to visibility, the sections' order per group, and the overall section
 * visibility. Each map is kept as JSON in the user's {@link PrefStore}.
 */
public class WebSectionStore {
	private static final String VISIBILITY_PREFIX = "WEB_SECTION_VISIBILITY_";
	private static final String ORDER_KEY = "WEB_SECTIONS_ORDER";
	private static final String SECTION_VISIBILITY_KEY = "WEB_SECTION_VISIBILITY";

	/**
	 * Per-instance visibility by web instance id, stored under VISIBILITY_PREFIX plus the id and
	 * filled on demand by getVisibility.
	 */
	private final Map<String, Map> m_visibility = new LinkedHashMap<>();
	private Map m_order = new LinkedHashMap();
	private Map m_sectionVisibility = new LinkedHashMap();
	private PrefStore m_prefs;

	public synchronized void load(PrefStore prefs) {
		m_prefs = prefs;
		m_visibility.clear();
		m_order = fromJson(prefs.getString(ORDER_KEY));
		m_sectionVisibility = fromJson(prefs.getString(SECTION_VISIBILITY_KEY));
	}

	public synchronized Map getVisibility(String webInstanceId) {
		Map map = m_visibility.get(webInstanceId);
		// Before load runs, m_prefs is null and this returns null. An instance with no stored
		// entry also returns null and is not cached, so the next call reads prefs again.
		if (map == null && m_prefs != null) {
			String raw = m_prefs.getString(VISIBILITY_PREFIX + webInstanceId);
			if (raw != null) {
				map = fromJson(raw);
				m_visibility.put(webInstanceId, map);
			}
		}
		return map;
	}

	public synchronized void saveVisibility(PrefStore prefs, String webInstanceId, Map visibility) {
		m_visibility.put(webInstanceId, visibility);
		prefs.putString(VISIBILITY_PREFIX + webInstanceId, toJson(visibility));
	}

	public synchronized Map getSectionsOrder() { return m_order; }

	public synchronized void saveSectionsOrder(PrefStore prefs, Map order) {
		// A null order becomes an empty map, so after a save the getter never returns null and the
		// stored value is "{}".
		m_order = order == null ? new LinkedHashMap() : order;
		prefs.putString(ORDER_KEY, toJson(m_order));
	}

	public synchronized Map getSectionVisibility() { return m_sectionVisibility; }

	public synchronized void saveSectionVisibility(PrefStore prefs, Map visibility) {
		m_sectionVisibility = visibility == null ? new LinkedHashMap() : visibility;
		prefs.putString(SECTION_VISIBILITY_KEY, toJson(m_sectionVisibility));
	}

	private static String toJson(Map map) {
		return map == null ? null : new JSONObject(map).toString();
	}

	/**
	 * Null, empty or unparsable text yields an empty mutable map. Values are kept as the parser
	 * gives them, so a nested object stays a JSONObject.
	 */
	private static Map fromJson(String raw) {
		Map<String, Object> map = new LinkedHashMap<>();
		if (raw == null || raw.isEmpty()) {
			return map;
		}
		try {
			JSONObject o = new JSONObject(raw);
			Iterator<String> keys = o.keys();
			while (keys.hasNext()) {
				String k = keys.next();
				map.put(k, o.get(k));
			}
		} catch (JSONException e) {
			// a damaged entry reads as empty
		}
		return map;
	}
}
