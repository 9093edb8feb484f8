package zenralio.activity.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import zenralio.app.R;

/**
 * J121 (ping tab): Start pings the server at the typed interval; without a connection the tab
 * says so, and Stop ends the pinging.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DebugPingFragmentTest {

    @Test
    public void startWithoutConnectionReportsItAndStopEndsPinging() {
        final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final DebugPingFragment fragment = new DebugPingFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        ((EditText) fragment.getView().findViewById(R.id.ping_interval_text)).setText("0.5");
        fragment.getView().findViewById(R.id.start).performClick();
        ShadowLooper.idleMainLooper();
        final TextView status = fragment.getView().findViewById(R.id.status);
        assertEquals("Ping failed: not connected", status.getText().toString());

        fragment.getView().findViewById(R.id.stop).performClick();
        assertEquals("Stopped", status.getText().toString());
        assertFalse(fragment.getSubscription().isRunning());
    }
}
