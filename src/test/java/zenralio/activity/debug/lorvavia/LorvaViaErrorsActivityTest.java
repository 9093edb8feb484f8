/*
 * Opens the authenticator error catalogue, lays out its list so rows exist, and expects one row
 * per LorvaViaErrorMessages constant. Tapping the INVALID_PIN row must show an alert with that
 * constant's text. Pressing the alert's positive button must remove the alert while the list
 * stays.
 */
package zenralio.activity.debug.lorvavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zenralio.app.R;
import zenralio.lorvavia.LorvaViaErrorMessages;

/** The debug catalogue of the device authenticator's errors; a tapped error shows as the user would see it. */
@RunWith(RobolectricTestRunner.class)
public class LorvaViaErrorsActivityTest {

    @Test
    public void tappedErrorIsShownAndDismissReturnsToTheList() {
        LorvaViaErrorsActivity activity = Robolectric.buildActivity(LorvaViaErrorsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.errorsRecyclerView);
        list.measure(0, 0);
        // The list is laid out 4000 px tall so the row at INVALID_PIN's position is bound;
        // findViewHolderForAdapterPosition returns null for rows that are not laid out.
        list.layout(0, 0, 1000, 4000);
        // The tap below takes an error's ordinal as its adapter position, so the rows must follow
        // the enum's order.
        assertEquals(LorvaViaErrorMessages.values().length, list.getAdapter().getItemCount());

        list.findViewHolderForAdapterPosition(LorvaViaErrorMessages.INVALID_PIN.ordinal()).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LorvaViaErrorMessages.INVALID_PIN.getText(),
                ((TextView) activity.findViewById(R.id.lorvavia_alert_text)).getText().toString());

        activity.findViewById(R.id.lorvavia_alert_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // findViewById returns null once the alert's view has left the hierarchy.
        assertNull(activity.findViewById(R.id.lorvavia_alert_text));
        assertNotNull(activity.findViewById(R.id.errorsRecyclerView));
    }
}
