package t8;

/** The kind of a chart time key: a period or a bar size, and the rank of a toggle item. */
public enum ItemKind {
    PRIMARY("primary"),
    SECONDARY("secondary"),
    TERTIARY("tertiary"),
    PERIOD("period"),
    BAR_SIZE("barSize");

    private final String m_key;

    ItemKind(String key) {
        m_key = key;
    }

    public String getKey() { return m_key; }

    /** The text of a toggle item of this kind. */
    public String getLabel() { return m_key; }

    public static boolean isBarSize(Object type) {
        return type == BAR_SIZE || (type != null && BAR_SIZE.m_key.equals(String.valueOf(type)));
    }
}
