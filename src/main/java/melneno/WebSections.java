package melneno;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The sections each web-app instance offers (its content), in the order the instance lists them.
 * A web instance reports its sections once it has loaded; until then they are unknown (null).
 */
public final class WebSections {

    private static final Map<String, List<String>> s_sections = new HashMap<>();

    private WebSections() {
    }

    /** The section ids of the web instance, or null while the instance has not reported them. */
    public static synchronized Collection<String> getSections(String webId) {
        List<String> sections = s_sections.get(webId);
        return sections == null ? null : Collections.unmodifiableList(sections);
    }

    /** Keeps the section ids the web instance reported. */
    public static synchronized void setSections(String webId, Collection<String> sections) {
        if (sections == null) {
            s_sections.remove(webId);
        } else {
            s_sections.put(webId, new ArrayList<>(sections));
        }
    }
}
