/*
 * Builds the day filter adapter over the app's resources and checks its seven items, the flag of
 * each position, lookup of a position by flag, and that a selected item is read back by its flag.
 */
package zenralio.activity.trades;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.resources.AndroidResources;

/** The day filter's items: one bit a day back from today; an item is found by its single bit. */
@RunWith(RobolectricTestRunner.class)
public class TradeDayFilterAdapterTest {

    @Test
    public void daysAreFoundByTheirSingleBit() {
        // Shared resources are set up before the adapter is built, the order this test relies on.
        AndroidResources.initialize(RuntimeEnvironment.getApplication());
        final TradeDayFilterAdapter adapter = new TradeDayFilterAdapter(RuntimeEnvironment.getApplication());
        assertEquals(7, adapter.getItemCount());
        assertEquals("Today", adapter.getItemForPosition(0).label);
        // Position 6 holds 64, which is 1 << 6, so position n holds the single bit 1 << n.
        assertEquals(64, adapter.getItemForPosition(6).flag);

        // 8 is 1 << 3 and is found at position 3; 12 is 8 | 4 with two bits and 0 has none, so
        // neither matches an item and both give -1.
        assertEquals(3, adapter.getPositionForItem(new TradeDayFilterAdapter.DayItem(8, "")));
        assertEquals(-1, adapter.getPositionForItem(new TradeDayFilterAdapter.DayItem(12, "")));
        assertEquals(-1, adapter.getPositionForItem(new TradeDayFilterAdapter.DayItem(0, "")));

        // The item passed here has an empty label, so the assertion below checks only that the
        // flag 16 comes back.
        adapter.setSelectedItem(new TradeDayFilterAdapter.DayItem(16, ""));
        assertEquals(16, ((TradeDayFilterAdapter.DayItem) adapter.getSelectedItem()).flag);
    }
}
