package zenralio.impact.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.android.ServiceLocator;
import app.bridge.SessionManager;
import zenralio.activity.config.SettingsActivity;
import zenralio.activity.fyi.NotificationActivityTestAccess;
import zenralio.app.R;
import zenralio.impact.fyi.ImpactFyiSettingsActivity;

/**
 * J114: the settings screen of the navigation menu lists the settings screens; the notifications
 * entry opens the notification settings, the advanced entry the advanced settings page.
 */
@RunWith(RobolectricTestRunner.class)
public class ImpactMainSettingsFragmentTest {

    @After
    public void tearDown() {
        SessionManager.instance().logout();
    }

    private static View entry(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.setting_title);
            if (t != null && title.contentEquals(t.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void listsTheSettingsScreensAndOpensThem() throws Exception {
        NotificationActivityTestAccess.login();
        // as the navigation menu's settings item starts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceLocator.getActivityRouter().getSettingsActivity());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().visible().get();
        RecyclerView list = settings.findViewById(R.id.settings_list);
        assertNotNull(list);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(entry(list, "Security"));
        View notifications = entry(list, "Notifications");
        assertNotNull(notifications);

        notifications.performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(ImpactFyiSettingsActivity.class.getName(), next.getComponent().getClassName());

        entry(list, "Advanced").performClick();
        next = shadowOf(settings).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        SettingsActivity advanced = Robolectric.buildActivity(SettingsActivity.class, next).setup().visible().get();
        Fragment page = advanced.getSupportFragmentManager().findFragmentByTag("single_fragment");
        assertTrue(page instanceof ImpactAdvancedSettingFragment);
        assertNotNull(((ImpactAdvancedSettingFragment) page).findPreference("EXTENDED_LOG"));
        assertEquals("Report problem", ((TextView) advanced.findViewById(R.id.captionTextView)).getText().toString());
    }
}
