package zenralio.shared.ui.component;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A wheel column maps its scale's steps to positions and keeps a typed value inside the scale. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TemperatureRangeTest {

    @Test
    public void columnStartsAtTheScaleStartAndCapsValuesAtItsEnd() {
        final PriceScale scale = new PriceScale(10.0, 0.5).setMaxValue(20);
        final TemperatureRange column = new TemperatureRange(scale);

        // steps of 0.5 from the minimum (one step) to 20
        assertEquals(40, column.getCount());
        assertEquals(19, column.getSelectedIndex());
        assertEquals(10.0, column.getCurrentValue(), 0);

        column.setValue(100);
        assertEquals(column.getLastIndex(), column.getSelection());
        assertEquals(20.0, column.getCurrentValue(), 0);
    }

    @Test
    public void roundUpScaleStillReachesItsEnd() {
        // a percent field's scale: 13 round-up ticks (1..9, 10..40) before the steps of 50 up to 1000
        final PriceScale scale = new PriceScale(100.0, 50).setRoundUp(true).setMaxValue(1000);
        final TemperatureRange column = new TemperatureRange(scale);

        column.setValue(1000);
        assertEquals(1000.0, column.getCurrentValue(), 0);
    }
}
