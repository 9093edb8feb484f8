package feature.fyi.lib.model;

/**
 * A kind of notification (FYI) the server offers: its code (e.g. "TP" for trade push), its name
 * and a description the settings screen shows under the name.
 */
public class FyiType {

    private final String m_code;
    private final String m_name;
    private final String m_description;

    public FyiType(String code, String name, String description) {
        m_code = code;
        m_name = name;
        m_description = description;
    }

    public String getCode() {
        return m_code;
    }

    public String getName() {
        return m_name;
    }

    public String getDescription() {
        return m_description;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FyiType && (m_code == null ? ((FyiType) o).m_code == null : m_code.equals(((FyiType) o).m_code));
    }

    @Override
    public int hashCode() {
        return m_code != null ? m_code.hashCode() : 0;
    }
}
