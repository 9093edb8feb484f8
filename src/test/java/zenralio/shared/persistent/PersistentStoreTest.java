/*
 * Takes the PersistentStore singleton, which ServiceLocator also returns, closes a banner and
 * records a last user. It then builds a new SharedPersistentStorage over the same application
 * context to stand for a restart and reads both values back.
 */
package zenralio.shared.persistent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.android.ServiceLocator;

/** The device-wide store the app creates at its start keeps what it is given across a restart. */
@RunWith(RobolectricTestRunner.class)
public class PersistentStoreTest {

    @Test
    public void closedBannersAndTheLastUserSurviveARestart() {
        PersistentStore store = PersistentStore.getInstance();
        assertSame(store, ServiceLocator.getPersistentStore());
        assertFalse(store.isBannerClosed("overnight"));

        store.closeBanner("overnight");
        store.setLastUser("demo");

        PersistentStore restarted = new SharedPersistentStorage(RuntimeEnvironment.getApplication());
        assertTrue(restarted.isBannerClosed("overnight"));
        // Closing works per banner name, so "other" stays open.
        assertFalse(restarted.isBannerClosed("other"));
        assertEquals("demo", restarted.getLastUser());
    }
}
