package zenralio.shared.chart;

import java.util.List;

/**
 * The data a chart is drawn from: the bars of the price history, their price range and the
 * trader lines (orders and positions) over them.
 */
public interface ChartModel {

    List<ChartUtils.Bar> bars();

    double minPrice();

    double maxPrice();

    List<ChartTraderLine> traderLines();

    /** True when the data changed the chart's height needs (e.g. the first history arrived). */
    boolean needsResize();
}
