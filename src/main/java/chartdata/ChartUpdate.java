package chartdata;

/**
 * What changed in a chart's data: the price history arrived (or failed), or the last price moved.
 * The painters get it with the chart's model and redraw from the model.
 */
public class ChartUpdate {

    public enum Kind {
        /** The price history of the chart's contract and period arrived. */
        HISTORY,
        /** The last price of the contract changed the last bar. */
        LAST_PRICE,
        /** The price history could not be loaded. */
        ERROR
    }

    private final Kind m_kind;
    private final int m_barCount;
    private final String m_error;

    public ChartUpdate(Kind kind, int barCount, String error) {
        m_kind = kind;
        m_barCount = barCount;
        m_error = error;
    }

    public Kind kind() {
        return m_kind;
    }

    public int barCount() {
        return m_barCount;
    }

    public String error() {
        return m_error;
    }

    @Override
    public String toString() {
        return "ChartUpdate[" + m_kind + ", bars=" + m_barCount + (m_error != null ? ", error=" + m_error : "") + "]";
    }
}
