package zenralio.shared.chart;

/** The painter of a chart that a web page draws: it hands the chart's updates to the page. */
public interface RecordManager extends ChartPaintCallback {
}
