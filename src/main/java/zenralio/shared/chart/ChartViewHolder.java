package zenralio.shared.chart;

/** A chart made into a screen's container: its adapter and its view. */
public class ChartViewHolder {
    private final ChartAdapter m_adapter;
    private final ChartView m_view;

    public ChartViewHolder(ChartAdapter adapter, ChartView view) {
        m_adapter = adapter;
        m_view = view;
    }

    public ChartAdapter adapter() {
        return m_adapter;
    }

    public ChartView view() {
        return m_view;
    }
}
