package orderlist;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;

import liveorders.LiveOrderRow;
import liveorders.LiveOrdersController;

import orders.OrderEntry;

import rows.EditableRow;

import zenralio.shared.ui.table.TableViewHolder;
import zenralio.shared.ui.table.TextTableColumn;

import zenralio.shared.activity.orders.ContactOrdersListener;
import zenralio.shared.ui.table.FyiListAdapter;

/**
 * The live orders list of an order ticket: shows the rows of its controller; the screen hears of
 * every change (updateContactOrders) so it can fit the list's height and its label. A row shows
 * its order as one line: side, quantity, type, price and status.
 */
public class LiveOrdersAdapter extends FyiListAdapter {

    public LiveOrdersAdapter(Activity activity, LiveOrdersController controller, final ContactOrdersListener listener) {
        super(activity, controller, -1, controller);
        setColumns(Collections.singletonList(new OrderColumn()));
        if (listener != null) {
            registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    listener.updateContactOrders();
                }
            });
        }
    }

    /** The one column of the list: the order of the row as text. */
    private static final class OrderColumn extends TextTableColumn {
        OrderColumn() {
            super("order", 1, Gravity.START, 1);
        }

        @Override
        public TableViewHolder createViewHolder(View cellView) {
            return new TableViewHolder(cellView) {
                @Override
                public void bind(EditableRow row) {
                    if (cellView() instanceof TextView && row instanceof LiveOrderRow) {
                        ((TextView) cellView()).setText(describe(((LiveOrderRow) row).getOrderEntry()));
                    }
                }
            };
        }
    }

    /** "B 10 LMT 150.25 Submitted": the parts the order has. */
    static String describe(OrderEntry order) {
        if (order == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String part : new String[] { order.getSide(), order.getQuantity(), order.getOrderType(), order.getPrice(), order.getStatus() }) {
            if (part != null && !part.isEmpty()) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(part);
            }
        }
        return sb.toString();
    }
}
