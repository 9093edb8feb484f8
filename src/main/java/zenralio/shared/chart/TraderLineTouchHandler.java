package zenralio.shared.chart;

import android.content.Context;
import android.view.MotionEvent;

import control.PositionEventType;

import orders.OrderEntry;

/**
 * A touch on a trader line of the chart: when the touch ends on the line, the order of the line
 * (or a new order at the line's price) is opened for editing.
 */
public final class TraderLineTouchHandler {

    /** Where the touched line leads. */
    public interface Callback {
        void openOrderEdit(Double price, OrderEntry order, Long contractId, PositionEventType positionEventType);

        Context context();
    }

    private TraderLineTouchHandler() {
    }

    /** True when the event was the end of a touch on the line and the order edit was opened. */
    public static boolean handle(Callback callback, ChartTraderLine line, MotionEvent event, ChartView chartView) {
        if (callback == null || line == null || event == null || callback.context() == null) {
            return false;
        }
        if (event.getActionMasked() != MotionEvent.ACTION_UP) {
            return false;
        }
        if (chartView != null && chartView.lineAt(event.getY()) != line) {
            return false;
        }
        callback.openOrderEdit(line.price(), line.order(), line.contractId(), line.side());
        return true;
    }
}
