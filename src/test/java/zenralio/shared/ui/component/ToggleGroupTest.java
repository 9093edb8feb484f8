/*
 * Builds a ToggleGroup of five labels spread over two LinearLayouts, with a host that records each
 * toggled item and returns the activity as its context. It then clicks two buttons and checks both
 * the host's record and the checked state of the buttons.
 */
package zenralio.shared.ui.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * A toggle group (no caller in the app): its items are spread evenly over the containers, and a click
 * checks that item alone and tells the host.
 */
@RunWith(RobolectricTestRunner.class)
public class ToggleGroupTest {

    @Test
    public void aClickChecksThatItemAloneAndTellsTheHost() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Object> toggled = new ArrayList<>();
        // The group gets its Context from the host, and each click is reported back through
        // onToggle.
        final ToggleGroup.ToggleHost host = new ToggleGroup.ToggleHost() {
            @Override public void onToggle(Object item) { toggled.add(item); }
            @Override public Context context() { return activity; }
        };
        final LinearLayout first = new LinearLayout(activity);
        final LinearLayout second = new LinearLayout(activity);
        // Five items over two containers: the first gets 3 and the second 2, so the extra item
        // goes into the first container.
        new ToggleGroup(host, 0, new LinearLayout[] {first, second}, false, "1D", "1W", "1M", "1Y", "5Y");

        assertEquals(3, first.getChildCount());
        assertEquals(2, second.getChildCount());
        // The second container's first child is the fourth label, 1Y, which the button carries as
        // its on-text.
        final ToggleButton year = (ToggleButton) second.getChildAt(0);
        assertEquals("1Y", year.getTextOn().toString());

        ((ToggleButton) first.getChildAt(0)).performClick();
        // Clicking 1D and then 1Y reports both labels to the host in order, and leaves only 1Y
        // checked.
        year.performClick();
        assertEquals(List.of("1D", "1Y"), toggled);
        assertTrue(year.isChecked());
        assertFalse(((ToggleButton) first.getChildAt(0)).isChecked());
        assertFalse(((ToggleButton) second.getChildAt(1)).isChecked());
    }
}
