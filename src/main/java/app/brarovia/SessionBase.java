package app.brarovia;

/**
 * Formats one tagged value of a description: the tag's name and the value, appended to a buffer.
 * Subclasses choose how the value is written.
 */
public class SessionBase {
    public static final String FIELD_SEPARATOR = "; ";

    private final FieldTags.TagHandler m_tag;
    private final String m_description;
    private Object m_value;

    public SessionBase(FieldTags.TagHandler tag, String description) {
        m_tag = tag;
        m_description = description;
    }

    public FieldTags.TagHandler getTag() { return m_tag; }
    public String getDescription() { return m_description; }
    public Object getValue() { return m_value; }
    public void setValue(Object value) { m_value = value; }

    /** The label of the value: the description, or the tag's name when there is none. */
    public String tagName() {
        if (m_description != null && m_description.length() > 0) {
            return m_description;
        }
        return m_tag != null ? m_tag.name() : "";
    }

    /** Appends "name: value" (nothing for an empty value). */
    public void appendTo(StringBuffer buffer, String value) {
        appendField(buffer, tagName(), value);
    }

    public static void appendField(StringBuffer buffer, String name, String value) {
        if (value == null || value.length() == 0) {
            return;
        }
        if (buffer.length() > 0) {
            buffer.append(FIELD_SEPARATOR);
        }
        buffer.append(name).append(": ").append(value);
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        appendTo(sb, m_value == null ? null : String.valueOf(m_value));
        return sb.toString();
    }
}
