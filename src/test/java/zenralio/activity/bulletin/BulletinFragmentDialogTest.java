/*
 * Puts two bulletins into the BulletinsMessageHandler singleton and shows the bulletin dialog over
 * a bare BaseActivity through the event bus. The tests then drive the dialog's Next button. The
 * first test checks the counter text and that each Next moves the handler's index by one, and that
 * a Next on the last bulletin removes the fragment tagged bulletins. The second test checks that
 * after one Next and a 600 ms idle only the second bulletin is read. setUp installs a
 * PlatformBridge and initializes resources and settings before any activity is built.
 */
package zenralio.activity.bulletin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.android.ServiceLocator;
import app.bridge.PlatformBridge;
import app.resources.AndroidResources;
import zenralio.activity.base.BaseActivity;
import zenralio.app.R;
import zenralio.shared.bulletin.BulletinsMessageHandler;
import zenralio.shared.persistent.PersistentSettings;

/** The bulletin dialog over a screen pages through the bulletins; Next on the last one closes it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BulletinFragmentDialogTest {

    /**
     * Public and static so Robolectric can create it by reflection.
     */
    public static class ScreenActivity extends BaseActivity {
    }

    @Before
    public void setUp() {
        // Services must be installed before getEventBus is called in the tests, and tearDown
        // removes them again.
        ServiceLocator.setServices(new PlatformBridge());
        AndroidResources.initialize(RuntimeEnvironment.getApplication());
        PersistentSettings.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        ServiceLocator.setServices(null);
    }

    @Test
    public void theBulletinDialogPagesAndClosesAfterTheLast() {
        final BulletinsMessageHandler handler = BulletinsMessageHandler.instance();
        // The handler is the app's one store of bulletins: the same ids replace the stored ones.
        handler.onBulletin(new bulletin.Bulletin(1, "<p>System maintenance tonight</p>"));
        handler.onBulletin(new bulletin.Bulletin(2, "<p>New trading hours</p>"));
        final ScreenActivity activity = Robolectric.buildActivity(ScreenActivity.class).setup().get();

        ServiceLocator.getEventBus().showBulletinDialog(activity, true);
        ShadowLooper.idleMainLooper();
        final BulletinFragmentDialog dialog =
                (BulletinFragmentDialog) activity.getSupportFragmentManager().findFragmentByTag("bulletins");
        assertNotNull(dialog);
        assertTrue(dialog.fragment() instanceof BulletinDetailsFragment);
        final View next = dialog.getView().findViewById(R.id.next_button);
        assertNotNull(next);

        // Each pass checks the counter and then requires Next to raise the index by exactly one.
        // For example, at index 0 with two stored bulletins the text must read "Bulletin 1 of 2"
        // and the index then becomes 1.
        while (handler.hasNext()) {
            final int index = handler.getCurrentIndex();
            // the counter names the bulletin shown and how many there are
            assertEquals("Bulletin " + (index + 1) + " of " + handler.getCount(),
                    ((android.widget.TextView) dialog.getView().findViewById(R.id.bulletin_count_index)).getText().toString());
            next.performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(index + 1, handler.getCurrentIndex());
        }
        // One more Next, now on the last bulletin, closes the dialog, so its fragment is gone from
        // the manager.
        next.performClick();
        ShadowLooper.idleMainLooper();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("bulletins"));
    }

    @Test
    public void onlyTheBulletinTheUserStaysOnIsMarkedRead() {
        final BulletinsMessageHandler handler = BulletinsMessageHandler.instance();
        final bulletin.Bulletin first = new bulletin.Bulletin(1, "<p>System maintenance tonight</p>");
        final bulletin.Bulletin second = new bulletin.Bulletin(2, "<p>New trading hours</p>");
        handler.onBulletin(first);
        handler.onBulletin(second);
        final ScreenActivity activity = Robolectric.buildActivity(ScreenActivity.class).setup().get();
        ServiceLocator.getEventBus().showBulletinDialog(activity, true);
        ShadowLooper.idleMainLooper();
        final BulletinFragmentDialog dialog =
                (BulletinFragmentDialog) activity.getSupportFragmentManager().findFragmentByTag("bulletins");
        final View next = dialog.getView().findViewById(R.id.next_button);

        // Next within the half second a bulletin needs, then the user stays on the second
        next.performClick();
        ShadowLooper.idleMainLooper();
        // Advances the clock 600 ms while the second bulletin stays shown. The first was left
        // right after opening, so it must remain unread.
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);

        assertTrue(second.isRead());
        assertFalse(first.isRead());
    }
}
