package zenralio.shared.chart;

/** An order screen whose prices the chart trader shows as lines and moves when a line is dragged. */
public interface ChartTraderPriceProvider {

    /** The order's price of that type (as the screen holds it), or null when it has none. */
    Object getCurrentPrice(ChartTraderLinePriceType type);

    /** Sets the order's price of that type. */
    void setPrice(ChartTraderLinePriceType type, double price);
}
