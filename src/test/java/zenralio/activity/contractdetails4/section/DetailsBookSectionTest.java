package zenralio.activity.contractdetails4.section;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import app.contracts2.ContractOpener;
import app.orders.entry.OrderFactory;
import control.AppConfig;
import messages.ApiError;
import orders.StandInOrders;
import stubs.server.OrdersHandler;
import zenralio.activity.alrafen.AlraFenModifyOrderActivity;
import zenralio.activity.alrafen.AlraFenOrderEntryActivity;
import zenralio.activity.contractdetails4.ContractDetailsActivity4;
import zenralio.activity.login.LoginTestSupport;
import zenralio.app.R;
import zenralio.shared.activity.base.ActivityBaseHolder;
import zenralio.shared.activity.orders.OrderDataParcelable;

/**
 * J57: the details of a contract show its book (price ladder): a row per price from the highest
 * offer to the lowest bid with the stand-in's depth sizes; a tap on a bid cell opens the ladder's
 * order entry to buy at that row's price (a second tap while it opens is ignored); the user's
 * working order shows at its price, and a tap on it opens its modify screen. A contract the server
 * has no book for shows the server's reason and the details stay open.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailsBookSectionTest {
    private StandInOrders m_standIn;
    private ActivityController<ContractDetailsActivity4> m_details;

    @Before
    public void setUp() throws Exception {
        control.AppConfig.getRecordManager().recordsByKey.clear();
        control.AppConfig.getRecordManager().recordsByServerId.clear();
        m_standIn = new StandInOrders();
    }

    @After
    public void tearDown() {
        if (m_details != null) {
            m_details.get().finish();
            m_details.pause().stop().destroy();
        }
        m_standIn.stop();
    }

    @Test
    public void bookShowsTheDepthAndABidTapOpensTheOrderEntry() throws Exception {
        ContractDetailsActivity4 details = openDetails();
        // AAPL: asks 192.40..192.44, bids 192.30..192.26, one 0.01 row each: 19 rows
        assertTrue(LoginTestSupport.waitFor(() -> rows(details) != null && rows(details).getChildCount() == 19));
        View bestBid = row(rows(details), "192.30");
        assertEquals("300", ((TextView) bestBid.findViewById(R.id.book_bid)).getText().toString());
        assertEquals("", ((TextView) bestBid.findViewById(R.id.book_ask)).getText().toString());
        assertEquals("400", ((TextView) row(rows(details), "192.40").findViewById(R.id.book_ask)).getText().toString());

        bestBid.findViewById(R.id.book_bid).performClick();
        Intent entry = shadowOf(details).getNextStartedActivity();
        assertNotNull(entry);
        assertEquals(AlraFenOrderEntryActivity.class.getName(), entry.getComponent().getClassName());
        assertEquals("192.30", entry.getStringExtra("zenralio.activity.alrafen.basePrice"));
        assertEquals('B', entry.getCharExtra("zenralio.act.contractdetails.orderSide", '0'));
        row(rows(details), "192.40").findViewById(R.id.book_ask).performClick();
        assertNull(shadowOf(details).getNextStartedActivity());
    }

    @Test
    public void aWorkingOrderOpensItsModifyScreen() throws Exception {
        OrderDataParcelable ticket = new OrderDataParcelable().accountId("U123").side("B").orderType("LMT")
                .quantity("10").limitPrice("192.28").bracketTp("false");
        BlockingQueue<ApiError> replies = new ArrayBlockingQueue<>(2);
        AppConfig.instance().submitOrder(OrderFactory.Companion.createOrder(ticket, "265598@SMART", 'B', false),
                (AppConfig.MessageHandler) replies::add);
        assertNotNull(replies.poll(5, TimeUnit.SECONDS));
        OrdersHandler.StoredOrder stored = m_standIn.orders().ordersOf("demo").get(0);
        ContractDetailsActivity4 details = openDetails();

        assertTrue(LoginTestSupport.waitFor(() -> rows(details) != null && rows(details).getChildCount() == 19));
        TextView price = row(rows(details), "192.28").findViewById(R.id.book_price);
        assertEquals("192.28 (B 10)", price.getText().toString());
        price.performClick();
        Intent modify = shadowOf(details).getNextStartedActivity();
        assertEquals(AlraFenModifyOrderActivity.class.getName(), modify.getComponent().getClassName());
        assertEquals(stored.id, modify.getLongExtra("zenralio.act.order.orderId", 0));
        assertEquals("192.28", modify.getStringExtra("zenralio.activity.alrafen.basePrice"));
    }

    @Test
    public void aContractWithoutDepthShowsWhyAndStaysOpen() throws Exception {
        ContractDetailsActivity4 details = openDetails("272093");
        assertTrue(LoginTestSupport.waitFor(() -> status(details) != null
                && "no market depth for 272093".equals(status(details).getText().toString())));
        assertFalse(details.isFinishing());
    }

    private ContractDetailsActivity4 openDetails() throws Exception {
        return openDetails("265598");
    }

    private ContractDetailsActivity4 openDetails(String conid) throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        new ContractOpener().showContract(new ActivityBaseHolder.MdRequestHourglassState(), host, conid, null);
        assertTrue(LoginTestSupport.waitFor(() -> shadowOf(host).peekNextStartedActivity() != null));
        m_details = Robolectric.buildActivity(ContractDetailsActivity4.class, shadowOf(host).getNextStartedActivity()).setup();
        return m_details.get();
    }

    private static ViewGroup rows(ContractDetailsActivity4 details) {
        View book = book(details);
        ViewGroup list = book != null ? book.findViewById(R.id.book_levels) : null;
        return list != null && list.getChildCount() > 0 ? (ViewGroup) list.getChildAt(0) : null;
    }

    private static TextView status(ContractDetailsActivity4 details) {
        View book = book(details);
        return book != null ? book.findViewById(R.id.book_status) : null;
    }

    private static View book(ContractDetailsActivity4 details) {
        for (Fragment tab : details.getSupportFragmentManager().getFragments()) {
            Fragment section = tab.getChildFragmentManager().findFragmentByTag("cd4_section_BOOK");
            if (section != null) {
                return section.getView();
            }
        }
        return null;
    }

    private static View row(ViewGroup rows, String price) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (((TextView) row.findViewById(R.id.book_price)).getText().toString().startsWith(price)) {
                return row;
            }
        }
        throw new AssertionError("no row " + price);
    }
}
