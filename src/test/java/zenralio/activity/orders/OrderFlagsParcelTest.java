/*
 * Writes a filled OrderFlagsParcel into an Android Parcel, reads it back through its CREATOR and
 * checks each field; a second round trip of a new, unset instance checks what its defaults read
 * back as.
 */
package zenralio.activity.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import control.EventContractData;
import orderform.OrderEntryDataSource;

/** The ticket's saved state comes back as it was written (every field read in the order it was written). */
@RunWith(RobolectricTestRunner.class)
public class OrderFlagsParcelTest {

    /**
     * Reads the copy from the same Parcel the state was written to; the finally recycles the
     * Parcel even when writing or creating throws.
     */
    private static OrderFlagsParcel roundTrip(OrderFlagsParcel state) {
        Parcel parcel = Parcel.obtain();
        try {
            state.writeToParcel(parcel, 0);
            // Writing leaves the position at the end of the data, so reading must start again at
            // zero.
            parcel.setDataPosition(0);
            return OrderFlagsParcel.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    @Test
    public void theTicketStateSurvivesARecreation() {
        OrderFlagsParcel state = new OrderFlagsParcel();
        state.side('S');
        state.eventSide(EventContractData.Side.NO);
        state.setAccountId("U123");
        // Trailing stop is set to false because a new instance reads back true, so false can only
        // come from what was written.
        state.setTrailingStop(false);
        state.setConditionsExpanded(true);
        state.setBondDescriptionExpanded(true);
        state.setComparableBondsExpanded(true);
        state.setPartitionId("P1");
        state.setControlType(OrderEntryDataSource.ControlType.AMOUNT);

        OrderFlagsParcel back = roundTrip(state);
        assertEquals('S', back.side());
        assertEquals(EventContractData.Side.NO, back.eventSide());
        assertEquals("U123", back.getAccountId());
        assertFalse(back.isTrailingStop());
        assertTrue(back.isConditionsExpanded());
        // Legs expanded is never set, so it must read back false even though the flags around it
        // were set true.
        assertFalse(back.isLegsExpanded());
        assertTrue(back.isBondDescriptionExpanded());
        assertTrue(back.isComparableBondsExpanded());
        assertEquals("P1", back.partitionId());
        assertEquals(OrderEntryDataSource.ControlType.AMOUNT, back.controlType());

        // unset values stay unset
        OrderFlagsParcel empty = roundTrip(new OrderFlagsParcel());
        assertNull(empty.getAccountId());
        assertNull(empty.partitionId());
        assertNull(empty.controlType());
        assertTrue(empty.isTrailingStop());
    }
}
