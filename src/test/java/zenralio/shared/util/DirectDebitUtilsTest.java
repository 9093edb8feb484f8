/*
 * Checks direct debit link handling inside a Robolectric activity. `handleDeepLink` with a
 * push-message link either opens the review bottom sheet, whose arguments carry the transaction,
 * or, when the test stores no key-app user, returns true and only shows a message. Other checks
 * cover parsing a transaction from a map, which needs all three values, and the JSON refresh
 * message. `setUp` installs the service locator, resources and persistent settings before each
 * test, and `tearDown` clears the services again.
 */
package zenralio.shared.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.android.ServiceLocator;
import app.bridge.PlatformBridge;
import app.resources.AndroidResources;
import common.ErrorLogger;
import zenralio.app.R;
import zenralio.lorvavia.DirectDebitNotificationBottomSheetDialogFragment;
import zenralio.shared.persistent.PersistentSettings;

/** Direct debit links: a push-message link opens the review sheet for its transaction. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DirectDebitUtilsTest {

    /**
     * Host for the links under test; the app theme is set before `super.onCreate` so the activity
     * and the sheet it shows are built with that theme.
     */
    public static class HostActivity extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }
    }

    /**
     * Every `err` variant of `m_log` records its text here, and the other logging calls drop
     * theirs, so failures reported by the code under test stay visible.
     */
    private final List<String> m_errors = new ArrayList<>();
    private final ErrorLogger m_log = new ErrorLogger() {
        @Override public void debug(String text) { }
        @Override public void log(String text) { }
        @Override public void log(String text, boolean important) { }
        @Override public void err(String text) { m_errors.add(text); }
        @Override public void err(String message, Throwable e) { m_errors.add(message); }
        @Override public void err(Exception e) { m_errors.add(String.valueOf(e)); }
        @Override public void warning(String text) { }
        @Override public boolean logAll() { return false; }
        @Override public boolean extLogEnabled() { return false; }
        @Override public String getErrorDetails(Throwable e) { return String.valueOf(e); }
    };

    /**
     * The services, resources and settings are all initialized on the test's application, and the
     * settings must exist before a test writes the key-app user.
     */
    @Before
    public void setUp() {
        ServiceLocator.setServices(new PlatformBridge());
        AndroidResources.initialize(RuntimeEnvironment.getApplication());
        PersistentSettings.init(RuntimeEnvironment.getApplication());
    }

    /**
     * Clears the services so the bridge installed in `setUp` does not carry over into the next
     * test.
     */
    @After
    public void tearDown() {
        ServiceLocator.setServices(null);
    }

    @Test
    public void pushLinkOpensReviewSheetWithTheTransaction() {
        // Storing a key-app user is what separates this test from the one below, where no user is
        // set and no sheet opens.
        PersistentSettings.instance.putString("keyAppUser", "user1");
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();

        boolean consumed = DirectDebitUtils.handleDeepLink(activity, Uri.parse("zenralio://lorvavia/dd?entry=push_msg"),
                new DirectDebitUtils.DirectDebitData("42", "debit", "U123"), m_log);
        // Runs the tasks pending on the main looper, such as a fragment commit, before the
        // fragment manager is searched for the sheet.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(consumed);
        Fragment sheet = activity.getSupportFragmentManager().findFragmentByTag(DirectDebitNotificationBottomSheetDialogFragment.TAG);
        assertNotNull(sheet);
        // Reading the values back from the sheet's arguments shows the data given to
        // `handleDeepLink` reached the fragment unchanged.
        DirectDebitUtils.DirectDebitData data = DirectDebitUtils.getTransactionData(sheet.getArguments());
        assertEquals("42", data.getRequestId());
        assertEquals("debit", data.getType());
        assertEquals("U123", data.getAccount());
    }

    @Test
    public void withoutKeyAppTheLinkOnlyTellsTheUser() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();

        // The transaction data is null here, yet the link still counts as consumed, because
        // showing the message is its handling.
        boolean consumed = DirectDebitUtils.handleDeepLink(activity, Uri.parse("zenralio://lorvavia/dd?entry=push_msg"), null, m_log);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(consumed);
        // The host has no snackbar view, so the text falls back to a toast.
        assertEquals(activity.getString(R.string.DD_REQUIRES_KEY_APP), ShadowToast.getTextOfLatestToast());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(DirectDebitNotificationBottomSheetDialogFragment.TAG));
    }

    @Test
    public void transactionDataNeedsAllThreeValues() {
        // With only `request_id` and `type` the parse gives null; adding `account` completes the
        // three values and yields data.
        Map map = new HashMap();
        map.put("request_id", "7");
        map.put("type", "debit");
        assertNull(DirectDebitUtils.parseTransactionData(map));
        map.put("account", "U1");
        DirectDebitUtils.DirectDebitData data = DirectDebitUtils.parseTransactionData(map);
        assertEquals("7", data.getRequestId());
        assertEquals("U1", data.getAccount());

        // With a null id the message holds only the action; with "7" it adds data whose type is
        // "lorvavia/dd", not the map's "debit".
        assertEquals("{\"action\":\"refresh\"}", DirectDebitUtils.composeRefreshMessage(null, m_log));
        assertEquals("{\"action\":\"refresh\",\"data\":{\"request_id\":\"7\",\"type\":\"lorvavia/dd\"}}",
                DirectDebitUtils.composeRefreshMessage("7", m_log));
    }
}
