/*
 * Tests RecordWheelDialog on an OrderField whose formatValue is plain String.valueOf, and also its
 * static computeValue. The dialog shows itself once the main looper runs, its wheel counts in
 * steps of the price increment, and typed text goes back to the field as a whole number of steps.
 * computeValue maps the extreme doubles to AppLocale.LOWEST and HIGHEST, otherwise multiplies a
 * step count by the step, and returns null without a locale.
 */
package app.dalvarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import control.AppLocale;
import control.PriceValue;
import zenralio.shared.activity.orders.OrderField;
import zenralio.shared.ui.component.PriceWheelControllerForDropDown;

/**
 * The price wheel of an order field: it counts in price steps, shows itself on its own, and a
 * typed price goes back to the field as a price of the rules.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordWheelDialogTest {

    @Test
    public void typedPriceReachesTheFieldInWholeSteps() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        OrderField price = new OrderField(null, activity, null, null, 0, 0, 0, 0, 0, 0, null) {
            @Override
            public String formatValue(Object value) {
                return String.valueOf(value);
            }
        };

        // A price of 100.25 with an increment of 0.25 puts the wheel at 100.25 / 0.25 = 401 steps.
        RecordWheelDialog dialog = new RecordWheelDialog(activity, AppLocale.getDefault(), new PriceValue(100.25),
                new PriceValue(0.25), null, null, price, null, root, root, false, null, true);
        // There is no show() call; idling the looper for 200 ms lets the dialog's posted display
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        assertTrue(dialog.isShowing());

        PriceWheelControllerForDropDown wheel = (PriceWheelControllerForDropDown) dialog.getContent();
        assertEquals(401.0, wheel.getValue(), 0.0);
        // 101.1 falls between steps: 101.1 / 0.25 = 404.4, which becomes 404 steps, and 404 * 0.25
        // = 101.0 reaches the field.
        wheel.onTextEntered("101.1");
        assertEquals(101.0, (Double) price.getValue(), 1e-9);
    }

    @Test
    public void wheelEndsAndMissingRules() {
        // Double.MIN_VALUE and MAX_VALUE stand for the wheel's two ends and come back as the
        // locale's LOWEST and HIGHEST, not as a price.
        assertEquals(AppLocale.LOWEST, RecordWheelDialog.computeValue(Double.MIN_VALUE, 0.25, AppLocale.getDefault()));
        assertEquals(AppLocale.HIGHEST, RecordWheelDialog.computeValue(Double.MAX_VALUE, 0.25, AppLocale.getDefault()));
        // An ordinary value is a step count: 10 steps of 0.25 give 2.5.
        assertEquals(2.5, RecordWheelDialog.computeValue(10.0, 0.25, AppLocale.getDefault()), 1e-9);
        // Without a locale, computeValue returns null instead of a price.
        assertNull(RecordWheelDialog.computeValue(10.0, 0.25, null));
    }
}
