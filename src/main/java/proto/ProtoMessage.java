/*
 * Holds a stored message's fields as text values in insertion order and converts them to and from
 * line text. encode escapes each key and value and joins the "key=value" lines with PROTO_EOL;
 * decode and parse split text on PROTO_EOL, unescape each half and fill the map, decode after
 * clearing it. The numbered accessors keep ints, longs and booleans as decimal text under the
 * field number's string. The map methods and the text conversions lock the message, and the typed
 * accessors go through them.
 */
package proto;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A stored message: named (or numbered) fields with text values, written one field per line as
 * "key=value". Line breaks and backslashes inside values are escaped, so an encoded message never
 * holds an empty line; lists of messages are separated by an empty line (two {@link #PROTO_EOL}).
 */
public class ProtoMessage implements Persistable {
    public static final String PROTO_EOL = "\n";

    /** How the fields of a message are written. */
    public enum Kind {
        KEY_VALUE
    }

    /** What a stored message holds. */
    public enum MessageType {
        SETTINGS,
        MESSAGES
    }

    public static final Kind DEFAULT_KIND = Kind.KEY_VALUE;
    public static final MessageType MESSAGES_TYPE = MessageType.MESSAGES;

    /**
     * Insertion order is kept, so encode writes fields in the order they were first put; putting
     * an existing key again changes its value but not its place.
     */
    private final Map<String, String> m_fields = new LinkedHashMap<>();

    public ProtoMessage() {
    }

    public ProtoMessage(String encoded) {
        decode(encoded);
    }

    public Kind getEncoding() {
        return DEFAULT_KIND;
    }

    public MessageType getType() {
        return MessageType.SETTINGS;
    }

    // ---- map view ----

    public synchronized void put(String key, String value) {
        // A null key is ignored and a null value removes the key, so the map never holds null and
        // encode never meets one.
        if (key == null) {
            return;
        }
        if (value == null) {
            m_fields.remove(key);
        } else {
            m_fields.put(key, value);
        }
    }

    public synchronized Object get(String key) { return m_fields.get(key); }
    public synchronized boolean containsKey(String key) { return m_fields.containsKey(key); }
    public synchronized Object remove(String key) { return m_fields.remove(key); }
    public synchronized void clear() { m_fields.clear(); }
    public synchronized int size() { return m_fields.size(); }
    public synchronized boolean isEmpty() { return m_fields.isEmpty(); }
    /**
     * Returns a copy, so callers may iterate over it while the message changes.
     */
    public synchronized Set<String> keySet() { return new java.util.LinkedHashSet<>(m_fields.keySet()); }

    // ---- numbered fields ----

    public void setString(int field, String value) { put(Integer.toString(field), value); }
    public String getString(int field) { return (String) get(Integer.toString(field)); }
    public void setLong(int field, long value) { put(Integer.toString(field), Long.toString(value)); }

    /**
     * A missing, empty or non-numeric field reads as 0; for example "12x" gives 0.
     */
    public long getLong(int field) {
        String v = getString(field);
        if (v == null || v.length() == 0) {
            return 0L;
        }
        try {
            return Long.parseLong(v);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public void setInt(int field, int value) { put(Integer.toString(field), Integer.toString(value)); }
    /**
     * The long is narrowed by a cast, so only its low 32 bits are kept.
     */
    public int getInt(int field) { return (int) getLong(field); }
    public void setBoolean(int field, boolean value) { put(Integer.toString(field), value ? "1" : "0"); }
    /**
     * Only the text "1" is true; a missing field or any other text is false.
     */
    public boolean getBoolean(int field) { return "1".equals(getString(field)); }

    // ---- text form ----

    static String escape(String s) {
        // Example: key "a=b" with value "x", newline, "y" encodes as a\eb=x\ny, so the first '='
        // of a line is always the separator and no value spans two lines.
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\') {
                sb.append("\\\\");
            } else if (c == '\n') {
                sb.append("\\n");
            } else if (c == '\r') {
                sb.append("\\r");
            } else if (c == '=') {
                sb.append("\\e");
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    static String unescape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // A backslash at the very end has no partner and is kept as it is; an unknown escape
            // such as \q gives q.
            if (c == '\\' && i + 1 < s.length()) {
                char n = s.charAt(++i);
                sb.append(n == 'n' ? '\n' : n == 'r' ? '\r' : n == 'e' ? '=' : n);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    @Override
    public synchronized String encode() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : m_fields.entrySet()) {
            // The separator goes only between entries, so there is no trailing PROTO_EOL and a
            // message with no fields encodes to no characters.
            if (sb.length() > 0) {
                sb.append(PROTO_EOL);
            }
            sb.append(escape(e.getKey())).append('=').append(escape(e.getValue()));
        }
        return sb.toString();
    }

    public String serialize() { return encode(); }

    /** Replaces the fields with those of the text. */
    @Override
    public synchronized void decode(String encoded) {
        m_fields.clear();
        merge(encoded);
    }

    /** Adds the fields of the text to those already held. */
    public synchronized void parse(String encoded) {
        merge(encoded);
    }

    private void merge(String encoded) {
        if (encoded == null) {
            return;
        }
        // Lines with no '=' or starting with '=' are skipped, since eq must be positive; a later
        // line for the same key overwrites the earlier value.
        for (String line : encoded.split(PROTO_EOL)) {
            int eq = line.indexOf('=');
            if (eq > 0) {
                m_fields.put(unescape(line.substring(0, eq)), unescape(line.substring(eq + 1)));
            }
        }
    }

    @Override
    public String toString() {
        return encode();
    }
}
