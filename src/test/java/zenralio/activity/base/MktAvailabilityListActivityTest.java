/*
 * Logs in as demo, builds a concrete subclass of the generic MktAvailabilityListActivity and
 * empties the stored availability answers. It then raises the delayed-data question for two rows
 * on two exchanges and checks that a single dialog names both symbols. It also checks that
 * declining refreshes the table exactly once and stores a not-allowed answer for each exchange and
 * security type.
 */
package zenralio.activity.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import datasource.DataAvailabilityInfo;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.activity.login.LoginTestSupport;
import zenralio.shared.persistent.PersistentStore;

/**
 * The table screens' delayed-data question (MktAvailabilityListActivity has no subclass in the app): one
 * question names every pending row; the answer is stored per row and the table is shown again.
 */
@RunWith(RobolectricTestRunner.class)
public class MktAvailabilityListActivityTest {

    /**
     * Counts refreshes instead of redrawing a table, so the test can assert how many times the
     * answer asked for one.
     */
    public static class Screen extends MktAvailabilityListActivity<BaseSubscription> {
        int shownAgain;

        @Override public void notifyDataSetChanged() { shownAgain++; }
    }

    @Test
    public void oneQuestionNamesThePendingRowsAndTheAnswerIsStored() throws Exception {
        LoginTestSupport.startServer();
        LoginTestSupport.logInAsDemo();
        final Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        // Emptied after login so both rows start with no stored answer and the checks below read
        // only what this answer writes.
        PersistentStore.getInstance().dataAvailability.items.clear();

        // Both requests are made before the main looper runs, and the assertions expect them
        // merged into one dialog whose message names AAPL and SPY.
        screen.onShowMarketDataAvailabilityDialog("AAPL", new DataAvailabilityInfo("NASDAQ", "STK"));
        screen.onShowMarketDataAvailabilityDialog("SPY", new DataAvailabilityInfo("ARCA", "STK"));
        // The dialog is shown through posted work, so the looper is idled before the latest dialog
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(screen.getMdDialogMessage().contains("AAPL") && screen.getMdDialogMessage().contains("SPY"));

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // One refresh covers both rows, not one refresh per row.
        assertEquals(1, screen.shownAgain);
        // The lookup takes the type first and the exchange second, the reverse order of the
        // DataAvailabilityInfo constructor: ("NASDAQ", "STK") is read back with ("STK", "NASDAQ").
        assertEquals(false, PersistentStore.getInstance().getDataAvailability("STK", "NASDAQ").isAllowed());
        assertEquals(false, PersistentStore.getInstance().getDataAvailability("STK", "ARCA").isAllowed());
    }
}
