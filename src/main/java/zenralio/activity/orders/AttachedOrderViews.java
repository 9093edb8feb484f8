package zenralio.activity.orders;

import android.widget.TextView;

import orders.OrderRequest;

import strings.StringUtils;

import zenralio.shared.util.BaseUIUtil;

/**
 * Shows an attached order (profit taker, stop loss) of a staged order in its row: its text when
 * the order has one, nothing otherwise.
 */
public final class AttachedOrderViews {

    private AttachedOrderViews() {
    }

    public static void bindAttachedOrder(TextView view, String text, OrderRequest attached, AttachedOrderType type) {
        if (view == null) {
            return;
        }
        boolean shown = attached != null && StringUtils.isNotEmpty(text);
        view.setText(shown ? text : null);
        BaseUIUtil.setVisibleOrGone(view, shown);
    }

    public static void bindAttachedOrderDetails(TextView view, String details) {
        if (view == null) {
            return;
        }
        view.setText(details);
        BaseUIUtil.setVisibleOrGone(view, StringUtils.isNotEmpty(details));
    }
}
