package zenralio.shared.persistent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One section of the contract details page (or of a web app page) and whether the user shows it.
 * Sections are known by id; ids are compared in a normal form (trimmed, upper case).
 */
public class PersistentSection {

    /** What the page knows about a section: its id, name and the page it belongs to. */
    public static class SectionDescriptor {
        private final String m_id;
        private final String m_name;
        private final String m_pageName;

        public SectionDescriptor(String id, String name, String pageName) {
            m_id = id;
            m_name = name;
            m_pageName = pageName;
        }

        public String getId() { return m_id; }
        public String getName() { return m_name; }
        public String getTitle() { return m_name; }
        public String pageName() { return m_pageName; }

        private volatile String m_baseUrl;
        private volatile String m_relUrl;
        private volatile String m_moreUrl;

        /** A web-app section's page: base URL, path under it, and the path of its "more" page (null: none). */
        public void setUrls(String baseUrl, String relUrl, String moreUrl) {
            m_baseUrl = baseUrl;
            m_relUrl = relUrl;
            m_moreUrl = moreUrl;
        }

        public String baseUrl() { return m_baseUrl; }
        public String relUrl() { return m_relUrl; }
        public String moreUrl() { return m_moreUrl; }
    }

    private static final Map<String, PersistentSection> SECTIONS = new ConcurrentHashMap<>();
    private static final List<PersistentSection> ORDER = Collections.synchronizedList(new ArrayList<PersistentSection>());

    public static final PersistentSection DEFAULT = new PersistentSection("DEFAULT", "DEFAULT", null);

    private final String m_key;
    private final SectionDescriptor m_descriptor;
    private volatile boolean m_enabled = true;
    private volatile String m_displayOption;

    public PersistentSection(String key, String name, String pageName) {
        m_key = normalizeId(key);
        m_descriptor = new SectionDescriptor(m_key, name, pageName);
    }

    public static String normalizeId(String id) {
        return id == null ? "" : id.trim().toUpperCase(java.util.Locale.US);
    }

    /** Registers a section (once per id) and returns the registered one. */
    public static PersistentSection register(String id, String name, String pageName) {
        String key = normalizeId(id);
        PersistentSection s = SECTIONS.get(key);
        if (s == null) {
            PersistentSection created = new PersistentSection(key, name, pageName);
            s = SECTIONS.putIfAbsent(key, created);
            if (s == null) {
                s = created;
                ORDER.add(s);
            }
        }
        return s;
    }

    public static PersistentSection find(String id) {
        return SECTIONS.get(normalizeId(id));
    }

    /** The registered sections in the order they were registered, each to whether it is shown (enabled). */
    public static Map<PersistentSection, Boolean> all() {
        Map<PersistentSection, Boolean> result = new java.util.LinkedHashMap<>();
        synchronized (ORDER) {
            for (PersistentSection s : ORDER) {
                result.put(s, s.isEnabled());
            }
        }
        return result;
    }

    /** The sections' columns follow the server's descriptors; nothing is cached here to refresh. */
    public static void syncColumns() {
    }

    public String getKey() { return m_key; }
    public String sectionId() { return m_key; }
    public String getId() { return m_key; }
    public SectionDescriptor descriptor() { return m_descriptor; }
    public String pageName() { return m_descriptor.pageName(); }
    public boolean isEnabled() { return m_enabled; }
    public void setEnabled(boolean enabled) { m_enabled = enabled; }
    public String displayOption() { return m_displayOption; }
    public void setDisplayOption(String option) { m_displayOption = option; }

    @Override
    public String toString() {
        return m_key;
    }
}
