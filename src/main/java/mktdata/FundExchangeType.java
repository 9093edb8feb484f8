package mktdata;

/** The kinds of mutual fund exchange: a native US fund is told by its code. */
public enum FundExchangeType {
    NATIVE_US_FUND("US");

    private final String m_code;

    FundExchangeType(String code) {
        m_code = code;
    }

    public String code() {
        return m_code;
    }
}
