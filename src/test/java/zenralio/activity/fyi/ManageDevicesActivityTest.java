/*
 * Checks the manage-devices screen reached from the push notification settings. The test logs in
 * through the shared helper, clears the demo user's removed-device record on FyiService, and opens
 * ImpactFyiSettingsActivity. Tapping its manage-devices row starts ManageDevicesActivity, which
 * must list two devices under the "Manage devices" title. The EDIT toolbar item switches to edit
 * mode ("Edit devices", DONE shown), and removing the second device must drop it from the list and
 * record "D2" as removed. The first back press returns to view mode and the second finishes the
 * screen.
 */
package zenralio.activity.fyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zenralio.activity.login.LoginTestSupport.waitFor;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.bridge.SessionManager;
import stubs.server.FyiService;
import zenralio.app.R;
import zenralio.impact.fyi.ImpactFyiSettingsActivity;

/**
 * The manage-devices row of the push notification settings opens the user's push-enabled
 * devices; in edit mode a device is removed on the server, and Back first leaves edit mode.
 */
@RunWith(RobolectricTestRunner.class)
public class ManageDevicesActivityTest {

    @After
    public void tearDown() {
        // Logs out so later tests start without a session.
        SessionManager.instance().logout();
    }

    /**
     * Each laid-out row adds its device name followed by ';', so two rows give "A;B;" and an empty
     * list gives "".
     */
    private static String names(RecyclerView list) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            s.append(((TextView) list.getChildAt(i).findViewById(R.id.device_name)).getText()).append(';');
        }
        return s.toString();
    }

    @Test
    public void listsDevicesAndRemovesOneInEditMode() throws Exception {
        NotificationActivityTest.login();
        FyiService.UserState user = FyiService.running.user("demo");
        // The server's user state carries over between tests, so it is cleared for the later "D2"
        // check to reflect only this removal.
        user.removedDevices.clear();
        // as the settings screen's notifications entry starts it
        ImpactFyiSettingsActivity settings = Robolectric.buildActivity(ImpactFyiSettingsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ImpactFyiSettingsActivity.class)).setup().visible().get();
        settings.findViewById(R.id.manage_devices_row).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(ManageDevicesActivity.class.getName(), next.getComponent().getClassName());

        ManageDevicesActivity activity = Robolectric.buildActivity(ManageDevicesActivity.class, next).setup().visible().get();
        RecyclerView list = activity.findViewById(R.id.recycler);
        // Devices load asynchronously; the exact string also fixes their order.
        assertTrue(waitFor(() -> "Demo phone;Demo tablet;".equals(names(list))));
        assertEquals("Manage devices", activity.getTwsToolbar().getTitleText().toString());

        // Toolbar items are found by tag; EDIT is replaced by DONE once edit mode is on.
        activity.findViewInToolbar("ManageDevicesFragment.EDIT").get(0).performClick();
        assertTrue(waitFor(() -> !activity.findViewInToolbar("ManageDevicesFragment.DONE").isEmpty()));
        assertEquals("Edit devices", activity.getTwsToolbar().getTitleText().toString());
        // Child 1 is the second device; its remove button must be visible in edit mode.
        View remove = list.getChildAt(1).findViewById(R.id.device_remove);
        assertEquals(View.VISIBLE, remove.getVisibility());
        remove.performClick();
        assertTrue(waitFor(() -> "Demo phone;".equals(names(list))));
        // "D2" is the id the server recorded for the removed second device.
        assertTrue(user.removedDevices.contains("D2"));

        // Back leaves edit mode first, then closes the screen
        activity.getOnBackPressedDispatcher().onBackPressed();
        // The first back press only restores the EDIT item and leaves the activity running.
        assertTrue(waitFor(() -> !activity.findViewInToolbar("ManageDevicesFragment.EDIT").isEmpty()));
        assertTrue(activity.findViewInToolbar("ManageDevicesFragment.DONE").isEmpty());
        assertFalse(activity.isFinishing());
        // With edit mode already left, this back press closes the screen.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
