package zenralio.shared.chart;

/** An order screen whose prices the chart trader shows as lines and moves when a line is dragged. */
public interface ChartTraderPriceProvider {

    /** The order's price of that type (as the screen holds it), or null when it has none. */
    Object getCurrentPrice(ChartTraderLinePriceType type);

    /** Sets the order's price of that type. */
    void setPrice(ChartTraderLinePriceType type, double price);

    /** Asks a snapshot of the contract's quote; false when none may be asked now. */
    boolean requestSnapshot();

    /** Shows or hides the chart trader pane. */
    void showChartTrader(boolean show);

    /** Closes the chart trader pane. */
    void closeRightPanel();
}
