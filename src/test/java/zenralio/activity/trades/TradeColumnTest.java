package zenralio.activity.trades;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tradedata.OrderMessageDialog;

/** What the quantity and exchange cells of the trades table show for a trade. */
@RunWith(RobolectricTestRunner.class)
public class TradeColumnTest {

    private static TradeRow row(char side, String extExecId) {
        return new TradeRow(new OrderMessageDialog("T1", side, "100", "NYSE", extExecId));
    }

    @Test
    public void quantityCellShowsTheExecIdOnlyForPositionChanges() {
        QuantityColumn quantity = new QuantityColumn();
        assertEquals("100", quantity.cellText(row('B', null)));
        assertEquals("100", quantity.cellText(row('S', "X-7")));      // a sell is no position change
        assertEquals("X-7", quantity.cellText(row('I', "X-7")));      // invest
        assertEquals("X-8", quantity.cellText(row('R', "X-8")));      // rebalance
        assertEquals("100", quantity.cellText(row('D', "")));         // divest without an exec id
        assertEquals("X-7", quantity.getValue(row('I', "X-7")));
    }

    @Test
    public void exchangeCellShowsTheTradesExchange() {
        assertEquals("NYSE", new ExchangeColumn().cellText(row('B', null)));
    }
}
