package crypto;

/**
 * Where a contract clarification is asked for: the screen whose rows or ticket show it. The origin
 * code travels in the clarification request and is part of the cache key, so each origin gets its
 * own clarification.
 */
public enum ContractClarificationOrigin {
    CONTRACT_LIST("contract_list"),
    POSITION_LIST("position_list"),
    POSITION("position"),
    ORDER("order");

    private final String m_origin;

    ContractClarificationOrigin(String origin) {
        m_origin = origin;
    }

    /** The code sent to the server. */
    public String origin() {
        return m_origin;
    }

    @Override
    public String toString() {
        return m_origin;
    }
}
