package zenralio.impact.dividends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import orders.StandInOrders;
import zenralio.activity.login.LoginTestSupport;
import zenralio.app.R;

/**
 * J45: the dividends screen of a contract asks the server for the contract's dividends and shows a
 * row per dividend (declaration date, exchange, record and payment dates), "Loading" until the
 * answer; coming back to the screen shows the rows it holds once, not again.
 */
@RunWith(RobolectricTestRunner.class)
public class DividendsFragmentTest {
    private StandInOrders m_standIn;

    @Before
    public void setUp() throws Exception {
        m_standIn = new StandInOrders();
    }

    @After
    public void tearDown() {
        m_standIn.stop();
    }

    @Test
    public void dividendsOfTheContractShowAsRowsOnce() throws Exception {
        Bundle args = new Bundle();
        args.putString(DividendsFragment.CONID_EX, "265598@SMART");
        DividendsFragment dividends = new DividendsFragment();
        dividends.setArguments(args);
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, dividends, "dividends").commitNow();
        View view = dividends.getView();
        LinearLayout list = view.findViewById(R.id.dividends_list);
        assertEquals("Declaration date", ((TextView) view.findViewById(R.id.header)).getText().toString());

        assertTrue(LoginTestSupport.waitFor(() -> list.getChildCount() == 2));
        assertEquals(View.GONE, view.findViewById(R.id.loading).getVisibility());
        assertEquals("20261030 NASDAQ 20261110 20261113", row(list, 0));
        assertEquals("20270128 NASDAQ 20270209 20270212", row(list, 1));

        host.pause().stop().start().resume();
        assertEquals(2, list.getChildCount());
    }

    private static String row(LinearLayout list, int index) {
        LinearLayout row = (LinearLayout) list.getChildAt(index);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < row.getChildCount(); i++) {
            text.append(i > 0 ? " " : "").append(((TextView) row.getChildAt(i)).getText());
        }
        return text.toString();
    }
}
