/*
 * Checks ContractOpener against StandInOrders from a plain FragmentActivity host. For a known
 * conid, the opener must start ContractDetailsActivity4 and leave its hourglass inactive. The test
 * then builds that screen from the started intent and waits for the quote fields. For a conid the
 * server does not know, the opener must start nothing and still leave the hourglass inactive.
 */
package zenralio.activity.contractdetails4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.contracts2.ContractOpener;
import orders.StandInOrders;
import zenralio.app.R;
import zenralio.shared.activity.base.ActivityBaseHolder;

/**
 * Opening a contract's details: the opener waits for the contract's record from the
 * stand-in server, then starts the details screen, which shows the server's quote.
 */
@RunWith(RobolectricTestRunner.class)
public class ContractDetailsActivity4Test {
    private StandInOrders standIn;

    @Before
    public void setUp() throws Exception {
        standIn = new StandInOrders();
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    @Test
    public void openerOpensDetailsWithTheServersQuote() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The hourglass state must be inactive once the opener has either started the screen or
        // given up.
        ActivityBaseHolder.MdRequestHourglassState wait = new ActivityBaseHolder.MdRequestHourglassState();
        new ContractOpener().showContract(wait, host, "265598", null);

        waitUntil(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent next = shadowOf(host).getNextStartedActivity();
        assertNotNull("the opener started no screen", next);
        assertEquals(ContractDetailsActivity4.class.getName(), next.getComponent().getClassName());
        assertFalse(wait.isActive());

        ContractDetailsActivity4 details = Robolectric.buildActivity(ContractDetailsActivity4.class, next).setup().get();
        // The last price arriving is taken as the sign that the quote is in; the other fields are
        // checked after it.
        waitUntil(() -> "192.35".equals(text(details, R.id.cd4_last_price)));
        assertEquals("AAPL", text(details, R.id.cd4_symbol));
        assertEquals("APPLE INC", text(details, R.id.cd4_description));
        assertEquals("192.3 / 192.4", text(details, R.id.cd4_bid_ask));
    }

    @Test
    public void openerGivesUpWhenTheContractsRecordNeverComes() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ActivityBaseHolder.MdRequestHourglassState wait = new ActivityBaseHolder.MdRequestHourglassState();
        // a contract the server does not know: its record never gets a security type
        new ContractOpener().showContract(wait, host, "999999", null);
        // Real time lets background work run; after that, 2.1 s of looper time is run so any
        // main-looper callbacks due within it fire.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));

        assertNull(shadowOf(host).getNextStartedActivity());
        assertFalse(wait.isActive());
    }

    private static String text(FragmentActivity activity, int id) {
        // String.valueOf turns a null text into "null" instead of throwing.
        return String.valueOf(((TextView) activity.findViewById(id)).getText());
    }

    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Up to 1500 rounds of 20 ms with the main looper idled each round; a timeout is left for
        // the next assertion to report.
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
