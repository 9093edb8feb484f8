package zenralio.shared.chart;

import androidx.annotation.Nullable;

import chartdata.ChartUpdate;

/** Draws a chart: told each time the chart's data changes. Called on the UI thread. */
public interface ChartPaintCallback {

    void onChartUpdate(@Nullable ChartUpdate update, ChartModel chartSubscription);
}
