package zenralio.shared.persistent;

import java.util.LinkedHashMap;
import java.util.Map;

import proto.Persistable;

/**
 * The miscellaneous URLs the server sends at login (log upload, password reset, ...), by key.
 * Saved as "key=value" lines.
 */
public class MiscUrlStore implements Persistable {
    /** The key of the password-reset link. */
    public static final String RESET_PASSWORD = "reset_password";

    private final Map<String, String> m_urls = new LinkedHashMap<>();

    /** The value used before any store exists: none, so callers fall back to their own default. */
    public static String getDefault() {
        return null;
    }

    public synchronized String get(String key) { return m_urls.get(key); }

    public synchronized Map<String, String> getAll() { return m_urls; }

    /** Replaces the URLs with the given map. */
    public synchronized void save(Map urls) {
        m_urls.clear();
        if (urls != null) {
            for (Object e : urls.entrySet()) {
                Map.Entry entry = (Map.Entry) e;
                m_urls.put(String.valueOf(entry.getKey()), entry.getValue() == null ? null : String.valueOf(entry.getValue()));
            }
        }
    }

    /** The URLs as readable text, one "key=value" a line. */
    public String getText() { return encode(); }

    /** The password-reset link (the login form's), or null. */
    public synchronized String getRaw() { return m_urls.get(RESET_PASSWORD); }

    @Override
    public synchronized String encode() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : m_urls.entrySet()) {
            sb.append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue()).append('\n');
        }
        return sb.toString();
    }

    @Override
    public synchronized void decode(String encoded) {
        m_urls.clear();
        if (encoded == null) {
            return;
        }
        for (String line : encoded.split("\n")) {
            int i = line.indexOf('=');
            if (i > 0) {
                m_urls.put(line.substring(0, i), line.substring(i + 1));
            }
        }
    }
}
