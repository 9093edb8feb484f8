/*
 * Covers the two start-up paths of MultiFragmentActivity, chosen by the static FragmentMode flag.
 * In multi-fragment mode with freshly reset user storage, the screen puts a TestFragment into the
 * fragment container. In single-fragment mode with no login, it finishes and the next started
 * intent is for LoginActivity. tearDown resets the flag, the session and the user storage, each
 * held statically, so they do not leak between tests.
 */
package zenralio.activity.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.bridge.SessionManager;
import zenralio.activity.debug.TestFragment;
import zenralio.activity.login.LoginActivity;
import zenralio.activity.login.LoginTestSupport;
import zenralio.app.R;
import zenralio.shared.persistent.UserPersistentStorage;

/** The multi-fragment screen restores its root fragment, or in single-fragment mode hands over to the landing route. */
@RunWith(RobolectricTestRunner.class)
public class MultiFragmentActivityTest {

    @After
    public void tearDown() {
        // The second test never sets the flag itself, so it relies on single-fragment mode being
        // in place; this puts it back after the first test turns it off.
        FragmentMode.setSingleFragmentMode(true);
        SessionManager.instance().logout();
        UserPersistentStorage.resetInstance();
    }

    @Test
    public void showsTheDefaultRootFragmentWithoutAStoredOne() throws Exception {
        // Reset here as well, so nothing stored by earlier code is restored as the root fragment.
        UserPersistentStorage.resetInstance();
        FragmentMode.setSingleFragmentMode(false);

        final MultiFragmentActivity activity = Robolectric.buildActivity(MultiFragmentActivity.class).setup().get();
        // Fragment transactions may be posted, so the looper is idled before the container is
        // inspected.
        shadowOf(Looper.getMainLooper()).idle();
        final Fragment root = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(root instanceof TestFragment);
    }

    @Test
    public void singleFragmentModeRoutesThroughTheLandingAndFinishes() throws Exception {
        // The server runs and the session has a context, but no login happens, which is what sends
        // the landing route to the login screen.
        LoginTestSupport.startServer();
        SessionManager.setContext(RuntimeEnvironment.getApplication());
        // Drops intents queued by earlier code, so the next one read below is the one this
        // activity started.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        final MultiFragmentActivity activity = Robolectric.buildActivity(MultiFragmentActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // no login: the landing route logs out to the login screen
        final Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
