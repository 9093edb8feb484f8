/*
 * Builds RatingActivity on a plain Application and checks its two buttons. Rate stays disabled
 * until the RatingBar holds a rating; it then starts an ACTION_VIEW intent on the market URI for
 * the package and finishes. Later finishes without starting anything.
 */
package zenralio.activity.rating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.RatingBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import zenralio.app.R;

/**
 * The rate-the-app screen opens the app's store page once the user picked stars, and
 * "Later" just closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RatingActivityTest {

    @Test
    public void rateOpensStorePageAfterStarsArePicked() {
        final Activity activity = Robolectric.buildActivity(RatingActivity.class).setup().get();
        final Button rate = activity.findViewById(R.id.rate_button);
        // With no stars picked, rate is disabled; setRating(4) must enable it.
        assertFalse(rate.isEnabled());

        ((RatingBar) activity.findViewById(R.id.rating_bar)).setRating(4);
        assertTrue(rate.isEnabled());
        rate.performClick();

        final Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // The URI is built from the activity's own package name, so the check holds under any
        // application id.
        assertEquals("market://details?id=" + activity.getPackageName(), started.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void laterClosesWithoutOpeningTheStore() {
        final Activity activity = Robolectric.buildActivity(RatingActivity.class).setup().get();
        activity.findViewById(R.id.rate_later_button).performClick();
        // The shadow answers null when no activity was started.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }
}
