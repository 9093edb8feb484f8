package messages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.brarovia.FieldTags;

import com.connection.connect.WireFormat;

/**
 * The fields of one protocol message (or of one repeated group inside it): a message type and an
 * ordered list of tag=value pairs. A field with the group-start tag opens a new group; the fields
 * after it belong to that group until the next group start.
 */
public class MessageType implements FieldTags.FieldSource {

    /** One tag=value pair. */
    public static final class Entry {
        public final int tag;
        public final String value;

        public Entry(int tag, String value) {
            this.tag = tag;
            this.value = value;
        }

        @Override
        public String toString() {
            return tag + "=" + value;
        }
    }

    private String m_type;
    private final List<Entry> m_fields = new ArrayList<>();
    private final List<MessageType> m_groups = new ArrayList<>();

    public MessageType() {
        this("");
    }

    public MessageType(String type) {
        m_type = type == null ? "" : type;
    }

    /** Parses a wire body: the type, then tag=value fields separated by {@link WireFormat#SEP}. */
    public static MessageType parse(String body) {
        MessageType result = new MessageType();
        result.read(body);
        return result;
    }

    protected void read(String body) {
        if (body == null) {
            return;
        }
        String[] parts = body.split(String.valueOf(WireFormat.SEP), -1);
        m_type = parts.length > 0 ? parts[0] : "";
        MessageType target = this;
        for (int i = 1; i < parts.length; i++) {
            String part = parts[i];
            int eq = part.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            int tag;
            try {
                tag = Integer.parseInt(part.substring(0, eq));
            } catch (NumberFormatException e) {
                continue;
            }
            String value = part.substring(eq + 1).replace(WireFormat.NESTED_SEP, WireFormat.SEP);
            if (tag == FieldTags.GROUP_START.getId()) {
                target = new MessageType(value);
                m_groups.add(target);
                continue;
            }
            target.m_fields.add(new Entry(tag, value));
        }
    }

    /** The wire body of this message, groups included. */
    public String encode() {
        StringBuilder sb = new StringBuilder(m_type);
        appendFields(sb);
        for (MessageType group : m_groups) {
            sb.append(WireFormat.SEP).append(FieldTags.GROUP_START.getId()).append('=').append(group.m_type);
            group.appendFields(sb);
        }
        return sb.toString();
    }

    private void appendFields(StringBuilder sb) {
        for (Entry e : m_fields) {
            sb.append(WireFormat.SEP).append(e.tag).append('=').append(e.value.replace(WireFormat.SEP, WireFormat.NESTED_SEP));
        }
    }

    public String getType() { return m_type; }
    public void setType(String type) { m_type = type == null ? "" : type; }

    public MessageType put(int tag, Object value) {
        if (value != null) {
            m_fields.add(new Entry(tag, value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value)));
        }
        return this;
    }

    public MessageType put(FieldTags.TagHandler tag, Object value) {
        return put(tag.getId(), value);
    }

    /** Replaces every field with the tag. */
    public MessageType set(int tag, Object value) {
        remove(tag);
        return put(tag, value);
    }

    public void remove(int tag) {
        for (int i = m_fields.size() - 1; i >= 0; i--) {
            if (m_fields.get(i).tag == tag) {
                m_fields.remove(i);
            }
        }
    }

    public MessageType addGroup(MessageType group) {
        if (group != null) {
            m_groups.add(group);
        }
        return this;
    }

    public List<MessageType> groups() { return Collections.unmodifiableList(m_groups); }
    public List<Entry> entries() { return Collections.unmodifiableList(m_fields); }

    public List<Integer> getTags() {
        List<Integer> tags = new ArrayList<>();
        for (Entry e : m_fields) {
            tags.add(e.tag);
        }
        return tags;
    }

    public boolean has(int tag) { return getString(tag) != null; }

    /** The tags of the message's fields, each once, in their order. */
    public java.util.Set<Integer> keySet() { return new java.util.LinkedHashSet<>(getTags()); }

    /** The last value of the tag, or null. */
    public String getString(int tag) {
        String result = null;
        for (Entry e : m_fields) {
            if (e.tag == tag) {
                result = e.value;
            }
        }
        return result;
    }

    public String getValue(int tag) { return getString(tag); }

    /** All values of the tag given by its wire id as text (FieldTags getKey()). */
    public List<String> getList(String tagKey) {
        return getAll(Integer.parseInt(tagKey));
    }

    public List<String> getAll(int tag) {
        List<String> result = new ArrayList<>();
        for (Entry e : m_fields) {
            if (e.tag == tag) {
                result.add(e.value);
            }
        }
        return result;
    }

    /** All values of the tag (same as getAll). */
    public List<String> getValues(int tag) {
        return getAll(tag);
    }

    @Override
    public String fieldValue(int tag) {
        return getString(tag);
    }

    public void clearFields() {
        m_fields.clear();
        m_groups.clear();
    }

    public boolean isEmpty() { return m_fields.isEmpty() && m_groups.isEmpty(); }

    @Override
    public String toString() {
        return encode().replace(WireFormat.SEP, '|');
    }
}
