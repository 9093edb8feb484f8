/*
 * Tests PendingOcaOrderListViewModel against StandInOrders, which receives the orders that
 * AppConfig submits. Limit sell orders are placed in one-cancels-another groups. The model then
 * subscribes for one group with one of its orders as the main one, and the test waits until the
 * view state leaves LOADING. The loaded list starts with a selection header, lists the group's
 * other open orders in submission order and ends with the group row. Orders of another group stay
 * out, and the first and last order rows are flagged. A new StandInOrders is made before each test
 * and stopped after it.
 */
package app.orders.pendingoca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import amc.table.ListState;

import android.os.Looper;

import control.AppConfig;

import java.time.Duration;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import messages.ApiError;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import orders.OrderRequest;
import orders.OrderTypeToken;
import orders.StandInOrders;

import zenralio.activity.orders.oca.OneCancelsAnotherGroupType;
import zenralio.activity.orders.pendingOcaOrderList.PendingOcaGroupRow;
import zenralio.activity.orders.pendingOcaOrderList.PendingOcaOrderRow;
import zenralio.shared.activity.base.BaseSubscription;

/** The pending one-cancels-another list shows the group's other open orders, as the stand-in keeps them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PendingOcaOrderListViewModelTest {
    private StandInOrders standIn;

    @Before
    public void setUp() throws Exception {
        standIn = new StandInOrders();
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    /**
     * Submits a 10-share GTC limit sell for the given group and price, then waits up to five
     * seconds for the reply. The order id is read from field 181 of the reply and parsed as a
     * long. If no reply comes in time, poll gives null and the call fails.
     */
    private long submit(String group, double price) throws Exception {
        // Capacity one, because the handler receives the single reply to this submit.
        BlockingQueue<ApiError> got = new ArrayBlockingQueue<>(1);
        OrderRequest r = OrderRequest.create("U123", "265598@SMART", 10, null, null, "SMART", OrderTypeToken.LIMIT, 'S',
                price, Double.MAX_VALUE, null, null, "GTC", Boolean.FALSE, null, null, Boolean.FALSE, false);
        r.setOcaGroup(group);
        AppConfig.instance().submitOrder(r, (AppConfig.MessageHandler) got::add);
        return Long.parseLong(got.poll(5, TimeUnit.SECONDS).getValue(181));
    }

    @Test
    public void listsTheOtherOrdersOfTheGroup() throws Exception {
        // The ids are kept to check the rows; the order in group other must not be listed.
        long main = submit("g1", 150.00);
        long second = submit("g1", 151.00);
        long third = submit("g1", 152.00);
        submit("other", 153.00);

        // The main order is the first of g1, so the list should hold only the second and third.
        PendingOcaOrderListViewModel model = new PendingOcaOrderListViewModel(
                new BaseSubscription.SubscriptionKey("pendingOca"), new PendingOcaOrderListFragmentParams("g1", main, "U123"));
        model.onSubscribe();
        // Waits up to 300 rounds of 50 ms (15 s). Each round sleeps so replies can arrive, then
        // advances the main looper by the same time so posted state updates run.
        for (int i = 0; i < 300 && model.getViewStateFlow().getValue().getListState() == ListState.LOADING; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }

        PendingOcaOrderListViewState state = model.getViewStateFlow().getValue();
        assertEquals(ListState.LOADED, state.getListState());
        // selection header, the two other orders of the group, then the group row
        assertEquals(4, state.getItemList().size());
        PendingOcaOrderRow first = (PendingOcaOrderRow) state.getItemList().get(1);
        PendingOcaOrderRow last = (PendingOcaOrderRow) state.getItemList().get(2);
        assertEquals(String.valueOf(second), first.getId());
        assertEquals(String.valueOf(third), last.getId());
        // The price 151.00 is shown as 151.
        assertEquals("151", first.getOrderRecord().limitPrice());
        assertTrue(first.isFirst());
        assertTrue(last.isLast());
        // The trailing group row carries the type CancelWithBlock.
        assertEquals(OneCancelsAnotherGroupType.CancelWithBlock, ((PendingOcaGroupRow) state.getItemList().get(3)).getType());
    }

    @Test
    public void withTheMainOrderGoneOnlyTheLastRowEndsTheGroup() throws Exception {
        long main = submit("g2", 150.00);
        long second = submit("g2", 151.00);
        submit("g2", 152.00);
        long fourth = submit("g2", 153.00);
        BlockingQueue<ApiError> cancelled = new ArrayBlockingQueue<>(1);
        // Cancels the main order; field 181 of the reply carries the cancelled order's id.
        AppConfig.instance().submitOrder(OrderRequest.cancel("U123", String.valueOf(main)), (AppConfig.MessageHandler) cancelled::add);
        assertEquals(String.valueOf(main), cancelled.poll(5, TimeUnit.SECONDS).getValue(181));

        // The model is still given the cancelled main id; with that order no longer open, the rows
        // are the second, third and fourth.
        PendingOcaOrderListViewModel model = new PendingOcaOrderListViewModel(
                new BaseSubscription.SubscriptionKey("pendingOca"), new PendingOcaOrderListFragmentParams("g2", main, "U123"));
        model.onSubscribe();
        for (int i = 0; i < 300 && model.getViewStateFlow().getValue().getListState() == ListState.LOADING; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }

        PendingOcaOrderListViewState state = model.getViewStateFlow().getValue();
        // selection header, the three orders left in the group, then the group row
        assertEquals(5, state.getItemList().size());
        PendingOcaOrderRow first = (PendingOcaOrderRow) state.getItemList().get(1);
        PendingOcaOrderRow middle = (PendingOcaOrderRow) state.getItemList().get(2);
        PendingOcaOrderRow last = (PendingOcaOrderRow) state.getItemList().get(3);
        assertEquals(String.valueOf(second), first.getId());
        assertEquals(String.valueOf(fourth), last.getId());
        assertTrue(first.isFirst());
        // The middle row is not marked last; only the final row closes the group.
        assertFalse(middle.isLast());
        assertTrue(last.isLast());
    }
}
