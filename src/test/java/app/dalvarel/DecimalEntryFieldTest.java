package app.dalvarel;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * The +/- step views of a decimal order field (wheel/step editors): one tick per tap, a value
 * between ticks goes to the next tick, an empty field steps from zero; the field shows the value.
 */
@RunWith(RobolectricTestRunner.class)
public class DecimalEntryFieldTest {

    @Test
    public void stepViewsMoveTheValueByOneTick() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout row = new LinearLayout(activity);
        TextView value = new TextView(activity);
        value.setId(View.generateViewId());
        Button down = new Button(activity);
        down.setId(View.generateViewId());
        Button up = new Button(activity);
        up.setId(View.generateViewId());
        row.addView(value);
        row.addView(down);
        row.addView(up);
        DecimalEntryField field = new DecimalEntryField(row, null, activity, new ArrayList(), row,
                0, value.getId(), down.getId(), up.getId(), 0, 0, null) {
            @Override
            public String formatValue(Object object) {
                return formatValue((Double) object);
            }
        };

        up.performClick();
        assertEquals(0.01, (Double) field.getValue(), 1e-9);
        assertEquals("0.01", value.getText().toString());

        field.setValue(1.0);
        up.performClick();
        assertEquals(1.01, (Double) field.getValue(), 1e-9);
        down.performClick();
        down.performClick();
        assertEquals(0.99, (Double) field.getValue(), 1e-9);
        assertEquals("0.99", value.getText().toString());

        // a value between ticks goes to the next tick in the step's direction
        field.setValue(1.234);
        up.performClick();
        assertEquals(1.24, (Double) field.getValue(), 1e-9);
        field.setValue(1.234);
        down.performClick();
        assertEquals(1.23, (Double) field.getValue(), 1e-9);
    }
}
