/*
 * Shows DefaultWheelDialog for a PriceScale handed over in the intent. It checks that the wheel
 * starts at the scale's 10.0 and has columns. Confirming without turning the wheel must pass 10.0
 * to the value listener.
 */
package app.dalvarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.resources.AndroidResources;

import zenralio.shared.ui.component.PriceScale;

/** The wheel editor dialog opens at the scale's start value and hands the confirmed value on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DefaultWheelDialogTest {

    @Test
    public void opensAtStartValueAndConfirmsIt() {
        // Resources must be initialised before the dialog builds its views.
        AndroidResources.initialize(RuntimeEnvironment.getApplication());
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);

        final PriceScale scale = new PriceScale(10.0, 0.5).setPrecision(7);
        final Intent data = new Intent().putExtra(DalvaRelDialog.WHEEL_SCALE_KEY, scale);
        // NaN marks "never called": it equals nothing, so a listener that never ran fails the last
        // assert.
        final double[] picked = {Double.NaN};
        final DefaultWheelDialog dialog = new DefaultWheelDialog(activity, data, (d, value) -> picked[0] = value, root, root);
        dialog.show();
        // Runs posted main-looper work so the show and the wheel's layout are finished before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(dialog.isShowing());
        assertEquals(10.0, dialog.wheel.getValue(), 0);
        assertTrue("wheel columns shown", dialog.wheel.wheelContainer.getChildCount() > 0);

        dialog.onConfirmed();
        assertEquals(10.0, picked[0], 0);
    }
}
