/*
 * Tests the UUID-changed branch of recovery. Setup sets the pending flag and clears skipped; with
 * that, starting the challenge activity must start the recovery activity. That activity's host
 * fragment holds a UuidChangedController and shows a start page. Leaving the page by back or by
 * its dismiss view sets skipped and finishes the screen. Its continue view instead starts the UUID
 * recovery activity, clears pending and leaves skipped false. Teardown resets both persistent
 * flags and logs out, because these settings outlive a single test.
 */
package app.lorvavia.uuid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.bridge.SessionManager;
import zenralio.activity.login.LoginTestSupport;
import zenralio.activity.lorvavia.challenge.LorvaViaChallengeActivity;
import zenralio.activity.lorvavia.enableuser.LorvaViaRecoveryActivity;
import zenralio.activity.lorvavia.enableuser.LorvaViaStartRecoveryFragment;
import zenralio.activity.lorvavia.enableuser.LorvaViaUuidRecoveryActivity;
import zenralio.app.R;
import zenralio.shared.persistent.PersistentSettings;

/** A pending UUID-changed recovery opens its start screen from the authenticator; leaving it skips the recovery. */
@RunWith(RobolectricTestRunner.class)
public class UuidChangedControllerTest {

    @Before
    public void setUp() throws Exception {
        LoginTestSupport.startServer();
        PersistentSettings.lorvaViaRecovery.setPending(true);
        PersistentSettings.lorvaViaRecovery.setSkipped(false);
    }

    @After
    public void tearDown() {
        PersistentSettings.lorvaViaRecovery.setPending(false);
        PersistentSettings.lorvaViaRecovery.setSkipped(false);
        SessionManager.instance().logout();
    }

    /** Opens the authenticator screen, which opens the recovery start screen; returns its page. */
    private static LinearLayout startPage(LorvaViaRecoveryActivity[] screen) {
        // The one-element array hands the built recovery activity back to the caller next to the
        // returned page; each call builds a new challenge and recovery activity.
        Robolectric.buildActivity(LorvaViaChallengeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LorvaViaChallengeActivity.class)).setup();
        // Robolectric records started activities instead of running them, so the recovery intent
        // is taken from the application shadow and built by hand.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LorvaViaRecoveryActivity.class.getName(), started.getComponent().getClassName());
        screen[0] = Robolectric.buildActivity(LorvaViaRecoveryActivity.class, started).setup().get();
        // Idling the main looper lets the host fragment add its start page before the page is
        // looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen[0].getHostFragment().getController() instanceof UuidChangedController);
        // The tests use the page's children by position: 0 is the reason text, 1 continues and 2
        // dismisses.
        return (LinearLayout) screen[0].getHostFragment().getChildFragmentManager()
                .findFragmentByTag(LorvaViaStartRecoveryFragment.TAG).requireView();
    }

    @Test
    public void startScreenShowsTheReasonAndLeavingItSkips() {
        LorvaViaRecoveryActivity[] screen = new LorvaViaRecoveryActivity[1];
        LinearLayout page = startPage(screen);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.LORVAVIA_RECOVERY_UUID_CHANGED),
                ((TextView) page.getChildAt(0)).getText().toString());

        // back skips and closes
        screen[0].getOnBackPressedDispatcher().onBackPressed();
        assertTrue(PersistentSettings.lorvaViaRecovery.isSkipped());
        assertTrue(screen[0].isFinishing());

        // cancel (dismiss) skips too
        PersistentSettings.lorvaViaRecovery.setSkipped(false);
        // Skipped is cleared first so this check proves the dismiss view set it again; startPage
        // also replaces screen[0] with the new activity checked next.
        startPage(screen).getChildAt(2).performClick();
        assertTrue(PersistentSettings.lorvaViaRecovery.isSkipped());
        assertTrue(screen[0].isFinishing());
    }

    @Test
    public void continuingOpensTheRecoveryAndClearsOnlyPending() {
        LorvaViaRecoveryActivity[] screen = new LorvaViaRecoveryActivity[1];
        // Child 1 is the continue view.
        startPage(screen).getChildAt(1).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LorvaViaUuidRecoveryActivity.class.getName(), started.getComponent().getClassName());
        // Pending is cleared while skipped stays false, which tells continuing apart from leaving.
        assertFalse(PersistentSettings.lorvaViaRecovery.isPending());
        assertFalse(PersistentSettings.lorvaViaRecovery.isSkipped());
        assertTrue(screen[0].isFinishing());
    }
}
