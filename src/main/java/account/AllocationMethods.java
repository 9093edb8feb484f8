package account;

/** How an order for an allocation group is shared out among its accounts, by the method's key. */
public enum AllocationMethods {
    EqualQuantity('E', "EqualQuantity"),
    NetLiq('N', "NetLiq"),
    AvailableEquity('A', "AvailableEquity"),
    PctChange('P', "PctChange"),
    INVALID('?', "");

    private final char m_key;
    private final String m_name;

    AllocationMethods(char key, String name) {
        m_key = key;
        m_name = name;
    }

    public char key() {
        return m_key;
    }

    public String codeName() {
        return m_name;
    }

    /** The method of a key, or null for an unknown key. */
    public static AllocationMethods findByKey(char key) {
        for (AllocationMethods m : values()) {
            if (m != INVALID && m.m_key == key) {
                return m;
            }
        }
        return null;
    }

    /** The method named by its text (its name, or its key as the first character), or INVALID. */
    public static AllocationMethods findByString(String text) {
        for (AllocationMethods m : values()) {
            if (m != INVALID && m.m_name.equalsIgnoreCase(text)) {
                return m;
            }
        }
        AllocationMethods byKey = text.isEmpty() ? null : findByKey(text.charAt(0));
        return byKey != null ? byKey : INVALID;
    }
}
