package caltelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import spreaddata.SpreadResponse;
import spreadmodel.SpreadGroup;
import spreadmodel.SpreadModel;
import spreadmodel.SpreadSide;
import zenralio.activity.caltelor.CalteLorArgs;
import zenralio.shared.activity.base.BaseSubscription;

/**
 * The rule of the spreads list: the user's pick (the model) stays while the server's spreads keep
 * their shape (as many kinds, each with as many ratios) and is dropped when the shape changes;
 * the legs of a ratio are split into bought and sold.
 */
@RunWith(RobolectricTestRunner.class)
public class CalteLorSubscriptionTest {

    @Test
    public void thePickStaysOnlyWhileTheSpreadsKeepTheirShape() throws Exception {
        CalteLorSubscription subscription = new CalteLorSubscription(new BaseSubscription.SubscriptionKey("spreads-rule"),
                new CalteLorArgs("900001", "ES", Collections.singletonList("CME")));
        CalteLorSubscription.SpreadListener listener = subscription.new SpreadListener();

        listener.applySpreads(spreads(2, 1));
        SpreadModel picked = subscription.getSpreadModel();
        picked.select(0, 1);
        SpreadSide side = ((SpreadGroup) subscription.getSpreads().get(0)).getLegs().get(1);
        assertEquals("BUY1", side.getBuyLegs().get(0).getInfo().getDescription());
        assertEquals("SELL1", side.getSellLegs().get(0).getInfo().getDescription());

        // new prices, same shape: the pick stays
        listener.applySpreads(spreads(2, 1));
        assertSame(picked, subscription.getSpreadModel());
        assertTrue(subscription.getSpreadModel().isSelected(0, 1));

        // one kind has a ratio more: the pick is dropped
        listener.applySpreads(spreads(2, 2));
        assertNotSame(picked, subscription.getSpreadModel());
        assertFalse(subscription.getSpreadModel().isSelected(0, 1));
        assertEquals(2, subscription.getSpreads().size());
    }

    /** One spread kind per count, each with that many ratios of a bought and a sold leg. */
    private static List<SpreadResponse> spreads(int... ratioCounts) throws Exception {
        List<SpreadResponse> result = new ArrayList<>();
        for (int k = 0; k < ratioCounts.length; k++) {
            JSONArray ratios = new JSONArray();
            for (int r = 0; r < ratioCounts[k]; r++) {
                JSONArray legs = new JSONArray()
                        .put(new JSONObject().put("conid", "1").put("description", "BUY" + r).put("side", "BUY"))
                        .put(new JSONObject().put("conid", "2").put("description", "SELL" + r).put("side", "SELL"));
                ratios.put(new JSONObject().put("ratio", "1:" + (r + 1)).put("legs", legs));
            }
            result.add(new SpreadResponse(new JSONObject().put("label", "kind" + k).put("ratios", ratios)));
        }
        return result;
    }
}
