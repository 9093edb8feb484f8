/*
 * Drives an IaPortfolioSubscription for the path U1.Growth together with its partition
 * subscription. tickerTypes depends on the partition's visibility, and subscribe and unsubscribe
 * swap the path of the static PortfolioSelection.MODEL selection. updateCell passes live rows to
 * the column and leaves frozen rows alone, even when the update is forced.
 */
package app.portfolio.ia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.summary.SummaryColumn;
import app.summary.SummaryRow;
import zalbevio.PortfolioSelection;
import zenralio.shared.activity.base.BaseSubscription;

/** The IA portfolio table asks for its fixed path while subscribed: the summary entry of the
 * path's account, plus the partition's own entry while the partition view is hidden; the user's
 * selection is put back afterwards; frozen rows keep their cells. */
@RunWith(RobolectricTestRunner.class)
public class IaPortfolioSubscriptionTest {

    @After
    public void tearDown() {
        // PortfolioSelection.MODEL is static, so the selection made by the test is cleared to keep
        // it from reaching other tests.
        PortfolioSelection.MODEL.select(null);
    }

    @Test
    public void asksForItsPathWhileSubscribedAndGivesTheSelectionBack() {
        PortfolioSelection selection = new PortfolioSelection("U1");
        PortfolioSelection.MODEL.select(selection);
        IaPortfolioSubscription table = new IaPortfolioSubscription(null, 1, 2, "U1.Growth");
        IaPartitionFragmentSubscription partition = new IaPartitionFragmentSubscription(null,
                new BaseSubscription.SubscriptionKey("IaPortfolioSubscriptionTest"));
        table.setPartitionSubscription(partition);

        // Before the toggle, only the account's entry is requested; after one toggleVisible call,
        // the path's own entry is appended.
        assertEquals("U1./ro,ia;", table.tickerTypes());
        partition.toggleVisible();
        assertEquals("U1./ro,ia;U1.Growth/T,mv,fupl,uplp,ro,ia;", table.tickerTypes());
        // A path with no partition part requests nothing.
        assertNull(new IaPortfolioSubscription(null, 1, 2, "U1").tickerTypes());

        // Subscribing points the selection at the table's path; unsubscribing puts back the
        // account path that was selected before.
        table.subscribe(true);
        assertEquals("U1.Growth", selection.getPath());
        table.unsubscribe(true);
        assertEquals("U1", selection.getPath());

        int[] updates = new int[1];
        SummaryColumn column = new SummaryColumn() {
            @Override
            public void updateCell(int rowNumber, SummaryRow row, boolean forceUpdate) {
                updates[0]++;
            }
        };
        SummaryRow row = new SummaryRow();
        // The first call, on an unfrozen row, reaches the column. After freezing, even a forced
        // update does not, so the count stays at 1.
        table.updateCell(0, row, column, false);
        row.rowData().setFrozen(true);
        table.updateCell(0, row, column, true);
        assertEquals(1, updates[0]);
    }
}
