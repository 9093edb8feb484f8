package zenralio.activity.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.bridge.SessionManager;
import selvetro.SelvetroManager;
import zenralio.activity.base.ActivityActions;
import zenralio.activity.base.PrivateHotkey;
import zenralio.activity.fyi.NotificationActivityTestAccess;
import zenralio.activity.login.LoginTestSupport;
import zenralio.app.R;

/**
 * J122: the debug console's "Test" tab lists the private hotkeys; the factor snapshot smoke tests
 * ask the screener service for the custom metadata, then (when the first asset class has what the
 * test needs) a factor snapshot built from it, and toast how many instruments came back.
 */
@RunWith(RobolectricTestRunner.class)
public class TestFragmentTest {

    @After
    public void tearDown() {
        SessionManager.instance().logout();
    }

    @Test
    public void factorSnapshotHotkeyReportsTheInstrumentsTheServiceScored() throws Exception {
        NotificationActivityTestAccess.login();
        SelvetroManager.getInstance().clearCache();
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ActivityActions.showPrivateHotKeys(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class, intent).setup().visible().get();
        TabLayout tabs = debug.findViewById(R.id.tabLayout);
        int testTab = -1;
        for (int i = 0; i < tabs.getTabCount(); i++) {
            testTab = "Test".contentEquals(tabs.getTabAt(i).getText()) ? i : testTab;
        }
        ((ViewPager2) debug.findViewById(R.id.viewPager)).setCurrentItem(testTab, false);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = null;
        for (Fragment f : debug.getSupportFragmentManager().getFragments()) {
            list = f instanceof TestFragment ? (ListView) f.getView() : list;
        }
        assertEquals("Factor snapshot", ((PrivateHotkey) list.getItemAtPosition(9)).getName());
        list.performItemClick(null, 9, 9);
        assertEquals("Request factor snapshot", ShadowToast.getTextOfLatestToast());
        // the service's catalogue has no average-volume filter for the first asset class
        assertTrue(LoginTestSupport.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("Filter not found")));

        assertEquals("Second factor snapshot", ((PrivateHotkey) list.getItemAtPosition(10)).getName());
        list.performItemClick(null, 10, 10);
        boolean parsed = LoginTestSupport.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Second response"));
        assertTrue(ShadowToast.getTextOfLatestToast(), parsed);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().matches("Second response parsed successfully\\. Got [1-9][0-9]* instruments"));
    }
}
