package zenralio.shared.ui.table;

import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;

/**
 * A column whose width is a share (in percent) of the screen width, e.g. the contract column.
 */
public class FixedWidthColumn extends TableColumn {

    private final int m_widthPercent;

    public FixedWidthColumn(String columnId, int widthPercent) {
        super(columnId, widthPercent, Gravity.START, View.NO_ID, new String[] { "" });
        m_widthPercent = widthPercent;
    }

    public int widthPercent() {
        return m_widthPercent;
    }

    /** @return the width in pixels: the percentage of the screen width. */
    @Override
    public int contentWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels * m_widthPercent / 100;
    }
}
