package zenralio.shared.ui.table;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import zenralio.shared.ui.component.IMeasureCacheInvalidate;

/**
 * A row layout of a table: a child whose size changed asks it to measure again.
 */
public class MeasurableLinearLayout extends LinearLayout implements IMeasureCacheInvalidate {
    public MeasurableLinearLayout(Context context) {
        super(context);
    }

    public MeasurableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void invalidateMeasureCache() {
        forceLayout();
        requestLayout();
    }
}
