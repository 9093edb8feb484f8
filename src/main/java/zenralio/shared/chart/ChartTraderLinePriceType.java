package zenralio.shared.chart;

/** Which of an order's prices a chart trader line stands for. */
public enum ChartTraderLinePriceType {
    limit,
    stop,
    trigger,
    priceCap
}
