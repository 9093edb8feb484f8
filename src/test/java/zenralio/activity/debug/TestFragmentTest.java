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
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.brarovia.FieldTags;
import app.bridge.SessionManager;
import control.AppConfig;
import messages.ApiError;
import messages.MessageType;
import selvetro.SelvetroManager;
import ssoserver.RestWebAppSsoParamsMgr;
import zenralio.activity.base.ActivityActions;
import zenralio.activity.base.PrivateHotkey;
import zenralio.activity.fyi.NotificationActivityTestAccess;
import zenralio.activity.login.LoginTestSupport;
import zenralio.app.R;

/**
 * The debug console's "Test" tab lists the private hotkeys; the factor snapshot smoke tests
 * ask the screener service for the custom metadata, then (when the first asset class has what the
 * test needs) a factor snapshot built from it, and toast how many instruments came back; the order
 * submit interceptor turns the next order reply into a refusal.
 */
@RunWith(RobolectricTestRunner.class)
public class TestFragmentTest {

    @Before
    public void setUp() {
        // web-app tests leave the SSO source unset; the screener calls need the session's
        SessionManager.start();
        RestWebAppSsoParamsMgr.clear();
        RestWebAppSsoParamsMgr.setSource(SessionManager.INSTANCE::requestSsoParams);
    }

    @After
    public void tearDown() {
        SessionManager.instance().logout();
    }

    @Test
    public void factorSnapshotHotkeyReportsTheInstrumentsTheServiceScored() throws Exception {
        NotificationActivityTestAccess.login();
        SelvetroManager.getInstance().clearCache();
        ListView list = testTab();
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

    /** The console's "Test" tab as a user reaches it from a screen's private hotkeys entry. */
    private static ListView testTab() {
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
        return list;
    }

    /** DebugHotKeys: the order submit interceptor turns the next order submit reply into a refusal, once. */
    @Test
    public void orderSubmitInterceptorRefusesTheNextOrderOnly() throws Exception {
        NotificationActivityTestAccess.login();
        ListView list = testTab();
        int position = -1;
        for (int i = 0; i < list.getCount(); i++) {
            position = "Intercept next order submit response".equals(list.getItemAtPosition(i).toString()) ? i : position;
        }
        list.performItemClick(null, position, position);
        assertEquals("Added interceptor to Order Entry submit response", ShadowToast.getTextOfLatestToast());

        // the reply to another command (an order preview) passes untouched
        assertTrue(send(true) instanceof ApiError);
        assertEquals("There is not enough funds to place the order.", send(false));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Order Entry submit response intercepted.", ShadowToast.getTextOfLatestToast());
        // the interceptor removed itself: the next order reaches its handler as the server sent it
        assertTrue(send(false) instanceof ApiError);
    }

    /** A limit buy, submitted or previewed; the first reply its handler gets (reply or failure text). */
    private static Object send(boolean preview) throws Exception {
        MessageType m = new MessageType(preview ? AppConfig.TYPE_ORDER_PREVIEW : AppConfig.TYPE_ORDER).put(FieldTags.CONIDEX, "265598@NASDAQ").put(FieldTags.SIDE, "B")
                .put(FieldTags.QUANTITY, "10").put(FieldTags.ORDER_TYPE, "LMT").put(FieldTags.LIMIT_PRICE, "150.00");
        List<Object> replies = new CopyOnWriteArrayList<>();
        AppConfig.MessageHandler handler = new AppConfig.MessageHandler() {
            @Override public void onMessage(ApiError reply) { replies.add(reply); }
            @Override public void onFailure(String reason) { replies.add(reason); }
        };
        if (preview) {
            AppConfig.instance().requestOrderPreview(m, handler);
        } else {
            AppConfig.instance().submitOrder(m, handler);
        }
        assertTrue(LoginTestSupport.waitFor(() -> !replies.isEmpty()));
        return replies.get(0);
    }
}
