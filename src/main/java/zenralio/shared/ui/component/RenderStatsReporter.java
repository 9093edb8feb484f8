/*
 * Static entry points that write one log entry summarizing counters held statically by the table
 * row layout, table cell text view, table adapter and chart view classes, then reset them all. The
 * elapsed time in the entry is measured from class load or from the last reset. The labels in the
 * log text are kept as written and do not all match the class names.
 */
package zenralio.shared.ui.component;

import zenralio.shared.chart.ChartView;
import zenralio.shared.ui.table.TableAdapter;
import zenralio.shared.ui.table.TableCellTextView;

import utils.Logger;

/**
 * Logs and resets the collected rendering statistics.
 */
public abstract class RenderStatsReporter {
    public static boolean enabled = false;

    /**
     * Set when the class loads, then moved forward by each resetStats call.
     */
    public static long startTime = System.nanoTime();

    /**
     * Logging comes first so the entry holds the values before they are cleared.
     */
    public static void logAndReset(String prefix) {
        logStats(prefix);
        resetStats();
    }

    public static void logStats(String prefix) {
        // Elapsed nanoseconds divided by 1,000,000 give milliseconds as a float.
        Logger.log(
            prefix + ": ("
                + (System.nanoTime() - startTime) / 1000000f
                + " ms) "
                + "\n TableRowCellContainerLayout.measure"
                + TableRowCellContainerLayout.measureStat.summary()
                + "\n TableRowCellContainerLayout.superMeasure"
                + TableRowCellContainerLayout.superMeasureStat.summary()
                + "\n TableRowCellContainerLayout.sameMesuredDim="
                + TableRowCellContainerLayout.sameMeasuredDimCount
                + "\n TableRowCellContainerLayout.diffMesuredDim="
                + TableRowCellContainerLayout.diffMeasuredDimCount
                + "\n TableRowCellContainerLayout.measureSkipped="
                + TableRowCellContainerLayout.measureSkippedCount
                + "\n TableCellTextView.measure"
                + TableCellTextView.s_measureStat.summary()
                + "\n TableCellTextView.measureSkipped="
                + TableCellTextView.s_measureSkipped
                + "\n BaseQuotesAdapter.notifyChange="
                + TableAdapter.notifyChangeStat.summary()
                + "\n BaseQuotesAdapter.notifyChangeUi="
                + TableAdapter.notifyChangeUiStat.summary()
                + "\n BaseQuotesAdapter.invisibleRowUpdate="
                + TableAdapter.invisibleRowUpdateCount
                + "\n ChartView.draw="
                + ChartView.s_drawStat.summary()
                + "\n"
        );
    }

    /**
     * The timer restarts after the counters are cleared, so the next entry covers only the new
     * period.
     */
    public static void resetStats() {
        TableRowCellContainerLayout.resetStat();
        TableCellTextView.resetStat();
        TableAdapter.resetStat();
        ChartView.resetStat();
        startTime = System.nanoTime();
    }

}
