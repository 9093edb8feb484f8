package ya;

/**
 * A property of a notification (FYI) type: the thing a range setting limits, or the disclaimer a
 * notification kind carries. Two properties are equal when their codes are.
 */
public class PropertyType {

    private final String m_code;
    private final String m_name;

    public PropertyType(String code, String name) {
        m_code = code;
        m_name = name;
    }

    public String getCode() {
        return m_code;
    }

    public String getName() {
        return m_name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PropertyType && (m_code == null ? ((PropertyType) o).m_code == null : m_code.equals(((PropertyType) o).m_code));
    }

    @Override
    public int hashCode() {
        return m_code != null ? m_code.hashCode() : 0;
    }

    @Override
    public String toString() {
        return m_code;
    }
}
