/*
 * Builds both price panels through PricePanel.Factory.create, where true gives the simplified
 * PricePanelView and false gives PricePanelFullView. Their texts are checked against one Record
 * that has a last price and delayed availability. The full panel is the only one whose layout
 * contains a snapshot field.
 */
package app.pricepanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.contracts2.ConidEx;
import control.Record;
import zenralio.app.R;
import zenralio.shared.util.BaseUIUtil;

/**
 * The price panel: the simplified one shows the title and the record's last price under its label with the
 * market-data state, keeps the last text when no record comes, and shows N_A for a record without a
 * price; only the full one shows a snapshot.
 */
@RunWith(RobolectricTestRunner.class)
public class PricePanelTest {

    private static String text(View root, int id) {
        // Texts may carry bidirectional marks; stripping them lets the asserts compare only the
        // visible characters.
        return BaseUIUtil.stripBidiMarks(((TextView) root.findViewById(id)).getText().toString());
    }

    @Test
    public void panelsShowTheRecordAndOnlyTheFullOneItsSnapshot() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Record record = new Record(new ConidEx(265598, "SMART"));
        record.setLastPrice("192.35");
        record.setSymbol("AAPL");
        // Availability "D" is what produces the "Delayed market data" suffix checked below.
        record.setMktDataAvailability("D");

        FrameLayout simple = new FrameLayout(activity);
        PricePanel panel = PricePanel.Factory.create(true, activity, simple);
        assertTrue(panel instanceof PricePanelView);
        panel.setTitle("AAPL");
        assertEquals("AAPL price", text(simple, R.id.priceLabel));
        panel.updateFromRecord(record);
        assertEquals("192.35 Delayed market data", text(simple, R.id.lastPriceField));
        // A null record leaves the previous text in place.
        panel.updateFromRecord(null);
        assertEquals("192.35 Delayed market data", text(simple, R.id.lastPriceField));
        // A record with no last price set shows N_A.
        panel.updateFromRecord(new Record(new ConidEx(1, "SMART")));
        assertEquals("N_A", text(simple, R.id.lastPriceField));
        panel.bindSnapshot(record);
        // The simplified layout has no snapshot view at all, so bindSnapshot has nothing to fill
        // there.
        assertEquals(null, simple.findViewById(R.id.snapshotPriceField));

        FrameLayout full = new FrameLayout(activity);
        PricePanel fullPanel = PricePanel.Factory.create(false, activity, full);
        assertTrue(fullPanel instanceof PricePanelFullView);
        View snapshot = full.findViewById(R.id.snapshotPriceField);
        // The full panel's snapshot starts hidden and becomes visible once bound, showing the same
        // text as the simplified panel's price field.
        assertEquals(View.GONE, snapshot.getVisibility());
        fullPanel.bindSnapshot(record);
        assertEquals(View.VISIBLE, snapshot.getVisibility());
        assertEquals("192.35 Delayed market data", text(full, R.id.snapshotPriceField));
    }
}
