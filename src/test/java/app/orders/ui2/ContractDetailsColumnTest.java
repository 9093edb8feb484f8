/*
 * Inflates the orders list's contract cell from the real layout and binds it through the column's
 * holder, checking the description text and the left gap used for indentation. Rows are built from
 * an LO message with a symbol and a local symbol, and the gap shows only when the message has a
 * parent order id. Binding a parent again after a child checks that a reused holder hides the gap.
 */
package app.orders.ui2;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.brarovia.FieldTags;
import messages.MessageType;
import orders.OrderEntry;
import ordertable.OrderRow;
import ordertable.PlatformRegistry;
import zenralio.app.R;

/** The orders list's contract cell: the order's description; an attached order is indented, a parent is not. */
@RunWith(RobolectricTestRunner.class)
public class ContractDetailsColumnTest {

    @Test
    public void attachedOrdersAreIndentedUnderTheirParent() {
        ContractDetailsColumn column = new ContractDetailsColumn();
        View cell = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.live_orders_contract_and_addinfo_new, null);
        ContractDetailsColumn.ContractDetailsViewHolder holder = (ContractDetailsColumn.ContractDetailsViewHolder) column.createHolder(cell);
        View gap = cell.findViewById(R.id.child_order_left_gap);

        holder.bindRow(0, row(null));
        // The cell shows the local symbol, not the plain symbol.
        assertEquals("AAPL 240621C00200000", ((TextView) cell.findViewById(R.id.COLUMN_0)).getText().toString());
        assertEquals(View.GONE, gap.getVisibility());

        holder.bindRow(1, row("7"));
        assertEquals(View.VISIBLE, gap.getVisibility());
        // The indent width is one unit converted by PlatformRegistry.toPixels.
        assertEquals(PlatformRegistry.toPixels(1), gap.getLayoutParams().width);

        holder.bindRow(0, row(null));
        assertEquals(View.GONE, gap.getVisibility());
    }

    private static OrderRow row(String parentId) {
        MessageType m = new MessageType("LO").put(FieldTags.SYMBOL, "AAPL").put(FieldTags.LOCAL_SYMBOL, "AAPL 240621C00200000");
        // Only a non-null id adds the parent field, so row(null) is a top-level order.
        if (parentId != null) {
            m.put(OrderEntry.PARENT_ORDER_ID, parentId);
        }
        return new OrderRow(new OrderEntry(m));
    }
}
