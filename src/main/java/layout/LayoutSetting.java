package layout;

/** The screen layout the user picked for the app, by name. */
public class LayoutSetting {
    private final String m_name;

    public LayoutSetting(String name) {
        m_name = name;
    }

    public String getName() { return m_name; }

    @Override
    public boolean equals(Object o) {
        return o instanceof LayoutSetting && java.util.Objects.equals(m_name, ((LayoutSetting) o).m_name);
    }

    @Override
    public int hashCode() { return java.util.Objects.hashCode(m_name); }

    @Override
    public String toString() { return String.valueOf(m_name); }
}
