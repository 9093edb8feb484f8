package orderentry;

import android.view.View;
import android.widget.TextView;

import app.order.entry.OrderEntryEditor;
import app.orders.editor.OrderEditorState;

import zenralio.app.R;
import zenralio.shared.activity.orders.EditorRow;
import zenralio.shared.util.BaseUIUtil;

import orders.OrderPreview;

/** The impact ticket's order status row: the status of the order shown, hidden for a new order. */
public class OrderStatusSection extends OrderEntryEditor {

    public OrderStatusSection(OrderEditorState state, EditorRow row) {
        super(state, row);
    }

    /** The id of the row's text view that shows the preview's text. */
    public int textViewId() {
        return R.id.order_status;
    }

    public TextView textView() {
        View row = view;
        return row != null ? (TextView) row.findViewById(textViewId()) : null;
    }

    /** The text the preview gives the row (null: the row is hidden). */
    public String textOf(OrderPreview preview) {
        return preview.hasStatus() ? preview.getStatus() : null;
    }

    @Override
    public void applyOrder(OrderPreview preview) {
        String text = preview != null ? textOf(preview) : null;
        TextView textView = textView();
        if (textView != null) {
            textView.setText(text);
        }
        if (view != null) {
            BaseUIUtil.setVisibleOrGone(view, text != null);
        }
    }
}
