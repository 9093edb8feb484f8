package zenralio.impact.options.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import control.AppConfig;
import control.Record;
import impact.details.ImpactOptionDetailSubscription;
import orders.StandInOrders;
import zenralio.activity.login.LoginTestSupport;
import zenralio.app.R;

/**
 * J87: the option detail sheet subscribes its option's record while it is shown (the stand-in
 * server answers with the option's prices, which the sheet shows as bid / ask, and its greeks) and
 * lets the record go when it closes. A plain activity hosts it: nothing in the app opens the sheet.
 */
@RunWith(RobolectricTestRunner.class)
public class ImpactOptionDetailBottomSheetFragmentTest {
    // the stand-in chain's MSFT 420 put (underlying * 100 + 2 * strike index + side)
    private static final int CONID = 27209309;
    private StandInOrders m_standIn;

    @Before
    public void setUp() throws Exception {
        AppConfig.getRecordManager().recordsByKey.clear();
        AppConfig.getRecordManager().recordsByServerId.clear();
        m_standIn = new StandInOrders();
    }

    @After
    public void tearDown() {
        m_standIn.stop();
    }

    @Test
    public void theSheetShowsTheOptionsQuoteWhileItIsOpen() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ImpactOptionDetailBottomSheetFragment sheet = ImpactOptionDetailBottomSheetFragment.newInstance(CONID + "@SMART");
        sheet.show(host.getSupportFragmentManager(), "option_detail");

        assertTrue(LoginTestSupport.waitFor(() -> sheet.getView() != null
                && "6.25 / 6.35".equals(((TextView) sheet.getView().findViewById(R.id.option_detail_quote)).getText().toString())));
        // its greeks, as the stand-in computes them (Black-Scholes, MSFT at 415.20, volatility 0.22, 28 days)
        final android.view.ViewGroup greeks = sheet.getView().findViewById(R.id.greek_section);
        assertEquals("Delta\n-0.56 Gamma\n0.02 Theta\n-0.18", ((TextView) greeks.getChildAt(0)).getText() + " "
                + ((TextView) greeks.getChildAt(1)).getText() + " " + ((TextView) greeks.getChildAt(2)).getText());
        ImpactOptionDetailSubscription subscription = (ImpactOptionDetailSubscription) sheet.getSubscription();
        Record record = subscription.getRecord();
        assertTrue(record.subscriptions.listeners().contains(subscription.getRecordListener()));

        sheet.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(record.subscriptions == null || !record.subscriptions.listeners().contains(subscription.getRecordListener()));
    }
}
