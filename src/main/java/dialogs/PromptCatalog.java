package dialogs;

import java.util.HashMap;
import java.util.Map;

/**
 * Texts the app knows for server prompt ids: a message, an info link and whether a reply is
 * required. A prompt with no entry keeps the texts the server sent.
 */
public final class PromptCatalog {

    private static final Map<String, Entry> s_entries = new HashMap<>();

    private PromptCatalog() {
    }

    public static synchronized Entry find(String promptId) {
        return promptId == null ? null : s_entries.get(promptId);
    }

    public static synchronized void register(String promptId, Entry entry) {
        s_entries.put(promptId, entry);
    }

    public static final class Entry {
        private final String m_message;
        private final String m_link;
        private final boolean m_required;

        public Entry(String message, String link, boolean required) {
            m_message = message;
            m_link = link;
            m_required = required;
        }

        public String message() {
            return m_message;
        }

        public String link() {
            return m_link;
        }

        public boolean required() {
            return m_required;
        }
    }
}
