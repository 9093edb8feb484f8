/*
 * Builds the debug console with no login, selects its Ping tab by title and types an interval of
 * 0.5 before pressing Start, so the ping has no connection to use. After the looper runs, the
 * status must report the failure. Stop must then set the status to Stopped and leave the
 * fragment's subscription not running.
 */
package zenralio.activity.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import zenralio.app.R;

/**
 * Ping tab: Start pings the server at the typed interval; without a connection the tab
 * says so, and Stop ends the pinging.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugPingFragmentTest {

    @Test
    public void startWithoutConnectionReportsItAndStopEndsPinging() {
        // the ping tab of the debug console
        final DebugActivity activity = Robolectric.buildActivity(DebugActivity.class).setup().visible().get();
        final com.google.android.material.tabs.TabLayout tabs = activity.findViewById(R.id.tabLayout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if ("Ping".contentEquals(tabs.getTabAt(i).getText())) {
                tabs.getTabAt(i).view.performClick();
            }
        }
        // Idling lets the tab selection create the Ping fragment, which debugPingFragment then
        // returns.
        ShadowLooper.idleMainLooper();
        final DebugPingFragment fragment = activity.debugPingFragment();

        ((EditText) fragment.getView().findViewById(R.id.ping_interval_text)).setText("0.5");
        fragment.getView().findViewById(R.id.start).performClick();
        ShadowLooper.idleMainLooper();
        final TextView status = fragment.getView().findViewById(R.id.status);
        assertEquals("Ping failed: not connected", status.getText().toString());

        fragment.getView().findViewById(R.id.stop).performClick();
        assertEquals("Stopped", status.getText().toString());
        // The status text alone would not show that the repeating ping has ended; the
        // subscription's running flag does.
        assertFalse(fragment.getSubscription().isRunning());
    }
}
