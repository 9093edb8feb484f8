package zenralio.activity.selectcontract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.bridge.SessionManager;
import app.contracts2.ConidEx;
import zenralio.activity.login.LoginTestSupport;
import zenralio.app.R;
import zenralio.shared.selectcontract.RedirectTarget;

/**
 * J57 reach: the book trader's contract search (the nav menu's BOOK_TRADER_EXPANDABLE intent) checks
 * that the picked contract has a book: AAPL has, so its details open (they show the ladder) without
 * the "not supported" notice.
 */
@RunWith(RobolectricTestRunner.class)
public class BookTraderSearchTest {

    @After
    public void tearDown() {
        SessionManager.instance().logout();
    }

    @Test
    public void aContractWithABookOpensItsDetails() throws Exception {
        LoginTestSupport.startServer();
        LoginTestSupport.logInAsDemo();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        Intent bookTrader = new Intent(RuntimeEnvironment.getApplication(), QueryContractActivity.class)
                .putExtra("zenralio.selectcontract.redirect_target", RedirectTarget.BOOK_TRADER.name());
        final QueryContractActivity search = Robolectric.buildActivity(QueryContractActivity.class, bookTrader).setup().get();
        search.exitActivityForLocalSearchByConidEx("265598@SMART");
        assertTrue(LoginTestSupport.waitFor(() -> {
            ShadowLooper.idleMainLooper();
            return shadowOf(search).peekNextStartedActivity() != null;
        }));
        Intent details = shadowOf(search).getNextStartedActivity();
        assertEquals(app.android.ServiceLocator.getActivityRouter().getContractDetailsActivity(false).getName(),
                details.getComponent().getClassName());
        assertEquals("265598", String.valueOf(ConidEx.parseConid(details.getStringExtra("zenralio.activity.conidExchange"))));
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
