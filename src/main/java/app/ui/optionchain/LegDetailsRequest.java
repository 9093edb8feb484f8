package app.ui.optionchain;

/**
 * Asks the details (quotes of each leg) of the selected legs for one expiry.
 */
public class LegDetailsRequest {
    public final String symbol;
    public final String expiry;

    public LegDetailsRequest(String symbol, String expiry) {
        this.symbol = symbol;
        this.expiry = expiry;
    }

    @Override
    public String toString() {
        return "LegDetailsRequest[symbol=" + symbol + ", expiry=" + expiry + "]";
    }
}
