package zenralio.shared.persistent;

import java.util.LinkedHashSet;
import java.util.Map;

/**
 * The user's order of the contract-details sections and the sections they hid. Saved as
 * "shown1,shown2;hidden1,hidden2".
 */
public class SectionOrderStore {
	private LinkedHashSet<String> m_order = new LinkedHashSet<>();
	private LinkedHashSet<String> m_hidden = new LinkedHashSet<>();

	public synchronized LinkedHashSet getOrder() { return m_order; }

	public synchronized void setOrder(LinkedHashSet order) { m_order = copy(order); }

	public synchronized LinkedHashSet getHidden() { return m_hidden; }

	public synchronized void setHidden(LinkedHashSet hidden) { m_hidden = copy(hidden); }

	/** Takes the sections by visibility: Boolean.TRUE gives the shown ones in order, FALSE the hidden. */
	public synchronized void setVisibilityMap(Map visibilityToSections) {
		if (visibilityToSections == null) {
			return;
		}
		Object shown = visibilityToSections.get(Boolean.TRUE);
		Object hidden = visibilityToSections.get(Boolean.FALSE);
		m_order = shown instanceof java.util.Collection ? copy((java.util.Collection) shown) : new LinkedHashSet<>();
		m_hidden = hidden instanceof java.util.Collection ? copy((java.util.Collection) hidden) : new LinkedHashSet<>();
	}

	/** The sections by visibility: Boolean.TRUE the shown ones in order, FALSE the hidden ones. */
	public synchronized Map getVisibilityMap() {
		Map<Boolean, LinkedHashSet<String>> map = new java.util.LinkedHashMap<>();
		map.put(Boolean.TRUE, new LinkedHashSet<>(m_order));
		map.put(Boolean.FALSE, new LinkedHashSet<>(m_hidden));
		return map;
	}

	public synchronized String serialize() {
		return String.join(",", m_order) + ";" + String.join(",", m_hidden);
	}

	public synchronized void parse(String raw) {
		m_order = new LinkedHashSet<>();
		m_hidden = new LinkedHashSet<>();
		if (raw == null) {
			return;
		}
		int i = raw.indexOf(';');
		split(i < 0 ? raw : raw.substring(0, i), m_order);
		if (i >= 0) {
			split(raw.substring(i + 1), m_hidden);
		}
	}

	private static void split(String s, LinkedHashSet<String> into) {
		for (String part : s.split(",")) {
			if (!part.isEmpty()) {
				into.add(part);
			}
		}
	}

	private static LinkedHashSet<String> copy(java.util.Collection c) {
		LinkedHashSet<String> out = new LinkedHashSet<>();
		if (c != null) {
			for (Object o : c) {
				out.add(String.valueOf(o));
			}
		}
		return out;
	}
}
