package trade;

/**
 * What a trades list knows of one trade (execution): its execution id, the contract (symbol,
 * description, security type, bond identifier), side, size, price, time and whether it was a
 * liquidation.
 */
public class TradeInfo {
    private final String m_execId;
    private final String m_symbol;
    private final String m_description;
    private final String m_secType;
    private final String m_identifier;
    private final String m_side;
    private final String m_size;
    private final String m_price;
    private final String m_tradeTime;
    private final boolean m_liquidation;

    public TradeInfo(String execId, String symbol, String description, String secType, String identifier, String side,
                     String size, String price, String tradeTime, boolean liquidation) {
        m_execId = execId;
        m_symbol = symbol;
        m_description = description;
        m_secType = secType;
        m_identifier = identifier;
        m_side = side;
        m_size = size;
        m_price = price;
        m_tradeTime = tradeTime;
        m_liquidation = liquidation;
    }

    public String getExecId() {
        return m_execId;
    }

    public String getSymbol() {
        return m_symbol;
    }

    public String getDescription() {
        return m_description;
    }

    public String getSecType() {
        return m_secType;
    }

    /** The bond's identifier (bonds are shown by it); the symbol for other contracts. */
    public String getIdentifier() {
        return m_identifier != null ? m_identifier : m_symbol;
    }

    public String getSideText() {
        return m_side;
    }

    public String getSize() {
        return m_size;
    }

    public String getPrice() {
        return m_price;
    }

    /** The time of the trade as the server sends it. */
    public String getTradeTime() {
        return m_tradeTime;
    }

    public boolean isLiquidation() {
        return m_liquidation;
    }
}
