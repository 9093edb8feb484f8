package zenralio.impact.options.details;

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
 * server answers with the option's prices, which the sheet shows as bid / ask) and lets the
 * record go when it closes. A plain activity hosts it: nothing in the app opens the sheet.
 */
@RunWith(RobolectricTestRunner.class)
public class ImpactOptionDetailBottomSheetFragmentTest {
    private static final int CONID = 900301;
    private StandInOrders m_standIn;

    @Before
    public void setUp() throws Exception {
        AppConfig.getRecordManager().recordsByKey.clear();
        AppConfig.getRecordManager().recordsByServerId.clear();
        m_standIn = new StandInOrders();
        m_standIn.addContract(CONID, "AAPL", "OPT", "SMART", "USD", "AAPL JAN 200 CALL");
        m_standIn.addPrice(CONID, 1.20, 1.15, 1.25, 1.10);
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
                && "1.15 / 1.25".equals(((TextView) sheet.getView().findViewById(R.id.option_detail_quote)).getText().toString())));
        ImpactOptionDetailSubscription subscription = (ImpactOptionDetailSubscription) sheet.getSubscription();
        Record record = subscription.getRecord();
        assertTrue(record.subscriptions.listeners().contains(subscription.getRecordListener()));

        sheet.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(record.subscriptions == null || !record.subscriptions.listeners().contains(subscription.getRecordListener()));
    }
}
