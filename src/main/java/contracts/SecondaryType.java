package contracts;

/**
 * Secondary security types of the contract search's secondary filter: an entry equal to
 * WILDCARD drops every contract whose secondary type is not DEFAULT.
 */
public enum SecondaryType {
    WILDCARD("*"),
    DEFAULT("DEFAULT");

    private final String m_code;

    SecondaryType(String code) {
        m_code = code;
    }

    @Override
    public String toString() {
        return m_code;
    }
}
