/*
 * Builds the order presets screen under Robolectric with the plain platform Application instead of
 * the app's own, and checks that it gets a window and declines the navigation menu.
 */
package zenralio.activity.orderpresets;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The order presets screen opens from the manifest, without the navigation menu. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OrderPresetsActivityTest {

    @Test
    public void opensWithoutTheNavigationMenu() {
        // setup() runs create, start and resume, so the checks see a shown screen.
        OrderPresetsActivity activity = Robolectric.buildActivity(OrderPresetsActivity.class).setup().get();
        assertNotNull(activity.getWindow());
        assertFalse(activity.allowShowNavMenu());
    }
}
