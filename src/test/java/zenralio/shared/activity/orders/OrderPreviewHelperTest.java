package zenralio.shared.activity.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.brarovia.FieldTags;
import app.contracts2.ConidEx;

import control.Record;

import orders.OrderRequest;
import orders.OrderTypeToken;

/** The price the impact ticket estimates an order at before the server previews it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OrderPreviewHelperTest {

    private static OrderRequest order(char side, double limit, double stop) {
        return OrderRequest.create("U1", "700001@SMART", 5, null, null, null, OrderTypeToken.LIMIT, side, limit, stop,
                null, null, "DAY", false, null, null, null, false);
    }

    @Test
    public void theLimitPriceThenTheStopPriceThenTheSidesQuote() {
        Record record = new Record(new ConidEx(700001, "SMART"));
        record.liveValues.put(FieldTags.BID, "20.00").put(FieldTags.ASK, "20.10");

        assertEquals(19.5, OrderPreviewHelper.estimatePrice(record, order('B', 19.5, 18.0), null), 1e-9);
        assertEquals(18.0, OrderPreviewHelper.estimatePrice(record, order('B', Double.MAX_VALUE, 18.0), null), 1e-9);
        // no price on the order: a buy is valued at the bid, a sell at the ask
        assertEquals(20.00, OrderPreviewHelper.estimatePrice(record, order('B', Double.MAX_VALUE, Double.MAX_VALUE), null), 1e-9);
        assertEquals(20.10, OrderPreviewHelper.estimatePrice(record, order('S', Double.MAX_VALUE, Double.MAX_VALUE), null), 1e-9);
        // nothing to value it at
        assertNull(OrderPreviewHelper.estimatePrice(null, order('B', Double.MAX_VALUE, Double.MAX_VALUE), null));
    }
}
