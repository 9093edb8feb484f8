/*
 * Checks the notification settings screen in two ways. The first test opens it from the
 * notification centre's gear, finds rows by title, checks their texts, range label and switch,
 * then turns price alerts off and leaves with back. It then reads the demo user's saved configs on
 * FyiService, expecting "PA" off and "GN" still on. The second test logs in as the impact user,
 * opens the trade launchpad and taps its trade notifications line to reach the same settings. It
 * turns that row off and on, accepts the disclaimer, and expects "TP" saved as on. In both tests
 * the server sees the change only after the back press.
 */
package zenralio.activity.fyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static zenralio.activity.login.LoginTestSupport.waitFor;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.google.gson.JsonObject;

import app.bridge.SessionManager;
import stubs.server.FyiService;
import zenralio.activity.config.SettingsActivity;
import zenralio.app.R;

/**
 * The notification centre's gear opens the notification settings, which list the server's
 * notification types; a type turned off is sent to the server when the user leaves the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FyiSettingsFragmentTest {

    /**
     * Logs out so the next test starts without a session.
     */
    @After
    public void tearDown() {
        SessionManager.instance().logout();
    }

    /**
     * Walks the direct children of itemsContainer and returns the first whose settingTitle equals
     * the title; it returns null when the container is missing or no row matches, and waitFor
     * polls on that null.
     */
    static View settingRow(View root, String title) {
        ViewGroup items = root.findViewById(R.id.itemsContainer);
        for (int i = 0; items != null && i < items.getChildCount(); i++) {
            TextView t = items.getChildAt(i).findViewById(R.id.settingTitle);
            if (t != null && title.contentEquals(t.getText())) {
                return items.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void listsServerTypesAndSavesTheOneTurnedOff() throws Exception {
        NotificationActivity notifications = NotificationActivityTest.openFromMenu();
        // the gear of the notification centre's title bar opens the notification settings
        View gear = notifications.findViewById(R.id.configure);
        assertTrue(gear.isShown());
        gear.performClick();
        Intent intent = org.robolectric.Shadows.shadowOf(notifications).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().visible().get();
        View root = activity.findViewById(android.R.id.content);
        // Rows are built asynchronously from the types the server returns, so the first one is
        // polled for.
        assertTrue(waitFor(() -> settingRow(root, "Price alerts") != null));
        assertNotNull(settingRow(root, "Account news"));
        // trade notifications are offered only with the trade push feature
        assertNull(settingRow(root, "Trade notifications"));
        View priceAlerts = settingRow(root, "Price alerts");
        assertEquals("Large moves of the stocks you follow",
                ((TextView) priceAlerts.findViewById(R.id.settingDescription)).getText().toString());
        // the range of the type's property is shown with the user's chosen values
        assertEquals("3.0", ((TextView) priceAlerts.findViewById(R.id.rangeMinLabel)).getText().toString());
        SwitchCompat toggle = priceAlerts.findViewById(R.id.settingSwitch);
        assertTrue(toggle.isChecked());

        toggle.performClick();
        assertFalse(toggle.isChecked());
        // Leaving the screen sends the settings; the waits below poll until the server has
        // recorded them.
        activity.getOnBackPressedDispatcher().onBackPressed();

        FyiService.UserState user = FyiService.running.user("demo");
        // Polls until the price alerts change arrives under "PA" in the user's saved configs.
        assertTrue(waitFor(() -> user.savedConfigs.containsKey("PA")));
        JsonObject saved = user.savedConfigs.get("PA");
        assertFalse(saved.get("on").getAsBoolean());
        // "GN" was not touched yet is present and on, so the save also carries unchanged types.
        assertTrue(user.savedConfigs.get("GN").get("on").getAsBoolean());
    }

    /** The impact launchpad's "Trade notifications: on" opens these settings at the trade notifications row (the
     * user's trade push feature from the server); turned off and on again it asks its disclaimer, and the setting is saved. */
    @Test
    public void theLaunchpadsTradeNotificationsLineShowsTheRowAndItsDisclaimer() throws Exception {
        // This test starts both servers itself because it does not go through openFromMenu.
        zenralio.activity.login.LoginTestSupport.startServer();
        stubs.server.WebAppPages.startDefault();
        zenralio.activity.main.RootContainerActivity main = Robolectric.buildActivity(zenralio.activity.main.RootContainerActivity.class,
                zenralio.activity.login.LoginTestSupport.logInAsImpact()).setup().get();
        // The floating button opens the launchpad as another RootContainerActivity, whose intent
        // is read from the main screen's started queue.
        main.findViewById(R.id.trade_launchpad_fab).performClick();
        zenralio.activity.main.RootContainerActivity pad = Robolectric.buildActivity(zenralio.activity.main.RootContainerActivity.class,
                org.robolectric.Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
        // Waits until the launchpad's line exists and reads as on.
        assertTrue(waitFor(() -> pad.findViewById(R.id.trade_push_notif_adv) != null
                && "Trade notifications: on".contentEquals(((TextView) pad.findViewById(R.id.trade_push_notif_adv)).getText())));
        pad.findViewById(R.id.trade_push_notif_adv).performClick();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class,
                org.robolectric.Shadows.shadowOf(pad).getNextStartedActivity()).setup().visible().get();
        View root = activity.findViewById(android.R.id.content);
        assertTrue(waitFor(() -> settingRow(root, "Trade notifications") != null));
        SwitchCompat toggle = settingRow(root, "Trade notifications").findViewById(R.id.settingSwitch);
        assertTrue(toggle.isChecked());
        // Turning the row off shows no dialog; the next click, turning it on, does.
        toggle.performClick();
        assertFalse(toggle.isChecked());
        // turning it on asks the disclaimer first; its acknowledgement turns the row on
        toggle.performClick();
        // Idling lets the dialog show before the latest dialog is read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        androidx.appcompat.app.AlertDialog disclaimer = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("Trade notifications can arrive late or not at all. Your orders and trades in the app are the record to rely on.",
                ((TextView) disclaimer.findViewById(android.R.id.message)).getText().toString());
        // The switch turns on only after the positive button, so its checked state is polled.
        disclaimer.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> ((SwitchCompat) settingRow(root, "Trade notifications").findViewById(R.id.settingSwitch)).isChecked()));
        activity.getOnBackPressedDispatcher().onBackPressed();
        FyiService.UserState user = FyiService.running.user("impact");
        // The trade notifications setting is saved under "TP".
        assertTrue(waitFor(() -> user.savedConfigs.containsKey("TP")));
        assertTrue(user.savedConfigs.get("TP").get("on").getAsBoolean());
    }
}
