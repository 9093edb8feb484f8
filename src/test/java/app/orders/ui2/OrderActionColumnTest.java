package app.orders.ui2;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.resources.AndroidResources;
import ordertable.OrderRow;
import orders.OrderEntry;
import zenralio.app.R;

/** The side cell of the live orders table: BUY for a buy, SELL for any other side, empty without a side. */
@RunWith(RobolectricTestRunner.class)
public class OrderActionColumnTest {

    private static OrderRow order(Object side) {
        OrderEntry entry = new OrderEntry();
        entry.setSide(side);
        return new OrderRow(entry);
    }

    @Test
    public void sideCellShowsBuyOrSell() {
        ActionColumn column = new ActionColumn();
        assertEquals(AndroidResources.getString(R.string.BUY), column.formatCell(order('B')));
        assertEquals(AndroidResources.getString(R.string.SELL), column.formatCell(order('S')));
        assertEquals(AndroidResources.getString(R.string.SELL), column.formatCell(order('H')));
        assertEquals("", column.formatCell(order(null)));

        // the bound cell shows the text in the side's colour
        TextView cell = new TextView(RuntimeEnvironment.getApplication());
        cell.setId(R.id.COLUMN_0);
        ActionColumnViewHolder holder = (ActionColumnViewHolder) column.createViewHolder(cell);
        OrderRow buy = order('B');
        holder.bindRow(0, buy);
        assertEquals(AndroidResources.getString(R.string.BUY), cell.getText().toString());
        assertEquals(buy.getSideColor(cell.getContext()), cell.getCurrentTextColor());
    }
}
