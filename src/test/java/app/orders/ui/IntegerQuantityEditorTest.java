/*
 * Exercises IntegerQuantityEditor's parsing, wheel selection and focus-driven stepping on a row
 * holding only an EditText with the QTY id. The bounds under test are 1 and 100, with steps of 25.
 */
package app.orders.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import zenralio.app.R;

/**
 * The integer quantity row: typed or picked quantities are kept within 1..100, the steps move by
 * 25 and stop at 100.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class IntegerQuantityEditorTest {
    private Activity activity;

    @Before
    public void setUp() {
        app.resources.AndroidResources.initialize(org.robolectric.RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void quantityIsClampedAndSteppedOnItsGrid() {
        LinearLayout row = new LinearLayout(activity);
        EditText text = new EditText(activity);
        text.setId(R.id.QTY);
        row.addView(text);
        // The same row is passed twice; the other arguments are an empty list and two nulls.
        IntegerQuantityEditor editor = new IntegerQuantityEditor(row, activity, new ArrayList<>(), row, null, null);

        // Zero and null both give the lower bound 1, stored data "40" gives 40, and 150 is capped
        // at 100.
        assertEquals(Integer.valueOf(1), editor.parseValue("0"));
        assertEquals(Integer.valueOf(1), editor.parseValue(null));
        assertEquals(Integer.valueOf(40), editor.fromDataValue("40"));
        assertEquals(Integer.valueOf(100), editor.parseValue("150"));

        // A pick of 500 is clamped to 100, and an unparsable pick leaves the value at 100 rather
        // than changing it.
        editor.onWheelValueSelected("500");
        assertEquals(100, editor.getValue());
        editor.onWheelValueSelected("bad");
        assertEquals(100, editor.getValue());
        assertEquals("100", editor.getDataValue());

        // Gaining focus steps up: 25 goes to 50, 30 (off the grid) goes to the next multiple 50,
        // and 90 stops at 100. Losing focus then steps 100 down to 75.
        editor.setValue(25);
        editor.onFocusChange(true);
        assertEquals(50, editor.getValue());
        editor.setValue(30);
        editor.onFocusChange(true);
        assertEquals(50, editor.getValue());
        editor.setValue(90);
        editor.onFocusChange(true);
        assertEquals(100, editor.getValue());
        editor.onFocusChange(false);
        assertEquals(75, editor.getValue());
    }
}
