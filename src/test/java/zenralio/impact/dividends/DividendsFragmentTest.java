/*
 * Logs in as the demo user, opens the watchlist main screen, taps the AAPL row and selects the
 * details screen's third tab. It waits for the DIVIDENDS section to show two rows. It checks the
 * header, the hidden loading view and each row's cells joined by spaces. The screen is then
 * paused, stopped, started and resumed, and the list must still hold two rows, not a second copy
 * of them.
 */
package zenralio.impact.dividends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.bridge.SessionManager;
import zenralio.activity.contractdetails4.ContractDetailsActivity4;
import zenralio.activity.login.LoginTestSupport;
import zenralio.activity.main.RootContainerActivity;
import zenralio.activity.quotes.QuotesFragment;
import zenralio.activity.quotes.QuotesFragmentTest;
import zenralio.app.R;

/**
 * From the start: the fundamentals tab of a watchlist stock's details shows its dividends
 * section: it asks the server for the contract's dividends and shows a row per dividend
 * (declaration date, exchange, record and payment dates); coming back to the screen shows the rows
 * it holds once, not again.
 */
@RunWith(RobolectricTestRunner.class)
public class DividendsFragmentTest {

    @After
    public void tearDown() {
        // The session is shared between tests, so each test ends logged out.
        SessionManager.instance().logout();
    }

    @Test
    public void dividendsOfTheContractShowAsRowsOnce() throws Exception {
        // Clears watchlists saved by earlier tests before the login loads the user's lists.
        LoginTestSupport.startServer().data.savedWatchlists.clear();
        quotes.QuoteManager.instance().setPages(new java.util.ArrayList<>());
        Intent mainIntent = LoginTestSupport.logInAsDemo().putExtra("zenralio.root.fragment", QuotesFragment.class);
        RootContainerActivity main = Robolectric.buildActivity(RootContainerActivity.class, mainIntent).setup().get();
        // The tap starts the details screen for a result; the next line builds it from that
        // intent.
        QuotesFragmentTest.tapRow(main, "AAPL|");
        ActivityController<ContractDetailsActivity4> details = Robolectric.buildActivity(ContractDetailsActivity4.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup();
        ((TabLayout) details.get().findViewById(R.id.cd4_tabs)).getTabAt(2).select();

        // Expects exactly 2 rows, one for each dividend the server returns for AAPL.
        assertTrue(LoginTestSupport.waitFor(() -> list(details.get()) != null && list(details.get()).getChildCount() == 2));
        View view = section(details.get()).getView();
        assertEquals("Declaration date", ((TextView) view.findViewById(R.id.header)).getText().toString());
        // The loading view is GONE once the rows are in.
        assertEquals(View.GONE, view.findViewById(R.id.loading).getVisibility());
        LinearLayout list = list(details.get());
        // Cells in order: declaration date, exchange, record date and payment date, joined by
        // row().
        assertEquals("20261030 NASDAQ 20261110 20261113", row(list, 0));
        assertEquals("20270128 NASDAQ 20270209 20270212", row(list, 1));

        // Sends the screen through a stop and back. If the held rows were added again, the count
        // below would be 4 instead of 2.
        details.pause().stop().start().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(2, list.getChildCount());
        details.get().finish();
        details.pause().stop().destroy();
    }

    /**
     * Searches each tab's child fragments for the tag, and counts a fragment only once its view
     * exists.
     */
    private static Fragment section(ContractDetailsActivity4 details) {
        for (Fragment tab : details.getSupportFragmentManager().getFragments()) {
            Fragment section = tab.getChildFragmentManager().findFragmentByTag("cd4_section_DIVIDENDS");
            if (section != null && section.getView() != null) {
                return section;
            }
        }
        return null;
    }

    private static LinearLayout list(ContractDetailsActivity4 details) {
        Fragment section = section(details);
        // Returns null until the section has a view, so waitFor can poll it safely.
        return section != null ? section.getView().findViewById(R.id.dividends_list) : null;
    }

    /**
     * Joins the text of every cell with single spaces and assumes each child is a TextView. For
     * example, the cells 20261030, NASDAQ, 20261110 and 20261113 give "20261030 NASDAQ 20261110
     * 20261113".
     */
    private static String row(LinearLayout list, int index) {
        LinearLayout row = (LinearLayout) list.getChildAt(index);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < row.getChildCount(); i++) {
            text.append(i > 0 ? " " : "").append(((TextView) row.getChildAt(i)).getText());
        }
        return text.toString();
    }
}
