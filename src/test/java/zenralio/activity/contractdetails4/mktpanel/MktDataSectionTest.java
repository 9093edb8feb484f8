/*
 * Opens the details of conid 265598 through ContractOpener against a StandInOrders server that is
 * created before each test and stopped after it. It then reads the market data grid back as a
 * label-to-value map. The test polls until the Last cell shows the expected price, because the
 * grid fills only after main-looper work runs. cells walks every top-level fragment's child
 * fragments. It lays out the grid's RecyclerView so that it creates its cell views, then collects
 * each label and its value.
 */
package zenralio.activity.contractdetails4.mktpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.contracts2.ContractOpener;
import orders.StandInOrders;
import zenralio.activity.contractdetails4.ContractDetailsActivity4;
import zenralio.app.R;
import zenralio.shared.activity.base.ActivityBaseHolder;

/**
 * The market data section of the contract details screen shows the fields of the contract's
 * record as the stand-in server sends them.
 */
@RunWith(RobolectricTestRunner.class)
public class MktDataSectionTest {
    /**
     * A fresh server for each test; tearDown stops it so no server outlives its test.
     */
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
    public void marketDataSectionShowsTheServersQuote() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The details screen is not shown directly: ContractOpener starts an activity on the host,
        // Robolectric records that start, and the test builds ContractDetailsActivity4 from the
        // recorded intent.
        new ContractOpener().showContract(new ActivityBaseHolder.MdRequestHourglassState(), host, "265598", null);
        // peekNextStartedActivity leaves the intent queued so the next line can take it.
        waitUntil(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent next = shadowOf(host).getNextStartedActivity();
        ContractDetailsActivity4 details = Robolectric.buildActivity(ContractDetailsActivity4.class, next).setup().get();

        // The other cells are asserted on a fresh snapshot taken after Last has appeared; High is
        // expected to read "-" for this contract.
        waitUntil(() -> "192.35".equals(cells(details).get("Last")));
        Map<String, String> cells = cells(details);
        assertEquals("192.35", cells.get("Last"));
        assertEquals("192.3", cells.get("Bid"));
        assertEquals("192.4", cells.get("Ask"));
        assertEquals("-", cells.get("High"));
    }

    /** The label and value of each cell of the market data grid. */
    private static Map<String, String> cells(FragmentActivity activity) {
        Map<String, String> result = new LinkedHashMap<>();
        for (Fragment tab : activity.getSupportFragmentManager().getFragments()) {
            // The section is a child of a tab fragment, so the lookup goes through each tab's
            // child manager; a tab without the section, or whose view does not exist yet, is
            // skipped.
            Fragment section = tab.getChildFragmentManager().findFragmentByTag("cd4_section_MKT_DATA");
            View root = section != null ? section.getView() : null;
            RecyclerView grid = root != null ? root.findViewById(R.id.market_data_list) : null;
            if (grid == null) {
                continue;
            }
            // A RecyclerView binds no child views until it is measured and laid out, and without
            // this step getChildCount would be 0 and the map empty; with width exactly 1080 px and
            // height at most 1920 px, only the cells that fit are bound and read.
            grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            grid.layout(0, 0, 1080, 1920);
            for (int i = 0; i < grid.getChildCount(); i++) {
                View cell = grid.getChildAt(i);
                TextView label = cell.findViewById(R.id.cd4_mkt_cell_label);
                TextView value = cell.findViewById(R.id.cd4_mkt_cell_value);
                // Labels become keys in insertion order; a repeated label overwrites the earlier
                // value.
                result.put(String.valueOf(label.getText()), String.valueOf(value.getText()));
            }
        }
        return result;
    }

    /**
     * Polls up to 1500 times, idling the main looper and sleeping 20 ms each round, which is about
     * 30 seconds in all; on timeout it returns silently and leaves the failure to the assertions
     * that follow.
     */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
