package control;

/** The side of an order: buy ('B') or sell ('S'). */
public enum OrderSide {
    BUY('B'),
    SELL('S');

    private final char m_code;

    OrderSide(char code) {
        m_code = code;
    }

    /** The side of a side char, or null for none. */
    public static OrderSide fromChar(char code) {
        for (OrderSide side : values()) {
            if (side.m_code == code) {
                return side;
            }
        }
        return null;
    }
}
