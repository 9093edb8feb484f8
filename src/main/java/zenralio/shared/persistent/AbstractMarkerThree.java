package zenralio.shared.persistent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import proto.Persistable;
import proto.ProtoMessage;

import utils.Logger;

/**
 * A stored list of items. Each item is written as a list of text fields, the fields are joined and
 * encrypted as one line ({@link #encrypt}), and the lines of all items are joined with
 * {@link ProtoMessage#PROTO_EOL}. Subclasses say how an item becomes fields and back.
 */
public abstract class AbstractMarkerThree implements Persistable {
    /** Separates the fields of one item before encryption. */
    public static final char FIELD_SEPARATOR = '\u001f';
    /** Stands for a null field, so null and empty text read back as they were written. */
    public static final String NULL_FIELD = "\u0000";

    /** Logs under the storage's name. */
    public static class StorageLogger {
        private final String m_prefix;

        public StorageLogger(String prefix) {
            m_prefix = prefix == null ? "" : prefix;
        }

        public void log(String text) { Logger.log(m_prefix + text); }
        public void log(String text, boolean force) { Logger.log(m_prefix + text, force); }
        public void debug(String text) { Logger.debug(m_prefix + text); }
        public void warning(String text) { Logger.warning(m_prefix + text); }
        public void err(String text) { Logger.err(m_prefix + text); }
        public void err(String text, Throwable e) { Logger.err(m_prefix + text, e); }
    }

    private final String m_name;
    private final List m_items = Collections.synchronizedList(new ArrayList());
    private final StorageLogger m_logger;

    public AbstractMarkerThree(String name) {
        m_name = name;
        m_logger = new StorageLogger(name);
    }

    /** The fields of one item. */
    public abstract List encode(Object item);

    /** The item of its fields. */
    public abstract Object decode(List fields);

    public abstract String encrypt(String value) throws Exception;

    public abstract String decrypt(String value) throws Exception;

    /** The storage key of a named value. */
    public String keyFor(String key) {
        return m_name + ":" + key;
    }

    public String getName() { return m_name; }
    public List getItems() { return m_items; }

    public void setItems(List items) {
        synchronized (m_items) {
            m_items.clear();
            if (items != null) {
                m_items.addAll(items);
            }
        }
    }
    public StorageLogger getLogger() { return m_logger; }

    @Override
    public String encode() {
        StringBuilder sb = new StringBuilder();
        synchronized (m_items) {
            for (Object item : m_items) {
                List fields = encode(item);
                StringBuilder line = new StringBuilder();
                for (int i = 0; i < fields.size(); i++) {
                    if (i > 0) {
                        line.append(FIELD_SEPARATOR);
                    }
                    Object f = fields.get(i);
                    line.append(f == null ? NULL_FIELD : String.valueOf(f));
                }
                try {
                    if (sb.length() > 0) {
                        sb.append(ProtoMessage.PROTO_EOL);
                    }
                    sb.append(encrypt(line.toString()));
                } catch (Exception e) {
                    m_logger.err(".encode failed", e);
                }
            }
        }
        return sb.toString();
    }

    /** Replaces the items with those of the stored text; an unreadable line is skipped. */
    @Override
    public void decode(String encoded) {
        List items = new ArrayList();
        if (encoded != null) {
            for (String line : encoded.split(ProtoMessage.PROTO_EOL)) {
                if (line.length() == 0) {
                    continue;
                }
                try {
                    String plain = decrypt(line);
                    List fields = new ArrayList();
                    int start = 0;
                    for (int i = 0; i <= plain.length(); i++) {
                        if (i == plain.length() || plain.charAt(i) == FIELD_SEPARATOR) {
                            String field = plain.substring(start, i);
                            fields.add(NULL_FIELD.equals(field) ? null : field);
                            start = i + 1;
                        }
                    }
                    items.add(decode(fields));
                } catch (Exception e) {
                    m_logger.err(".decode failed", e);
                }
            }
        }
        synchronized (m_items) {
            m_items.clear();
            m_items.addAll(items);
        }
    }
}
