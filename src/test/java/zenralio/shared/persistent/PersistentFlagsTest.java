/*
 * Writes order-screen switches through the shared PersistentFlags instance, first with no user
 * store and then with user stores "u1" and "u2". Re-initialising UserPersistentStorage stands for
 * a restart, and the reads after each step show which values were kept.
 */
package zenralio.shared.persistent;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The order screens' switches are kept per user and outlive the user's store; without a user the defaults apply. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PersistentFlagsTest {

    @After
    public void tearDown() {
        // UserPersistentStorage holds one process-wide instance, so it is reset to keep a user out
        // of the next test.
        UserPersistentStorage.resetInstance();
    }

    @Test
    public void orderScreenSwitchesArePerUserAndSurviveRestart() {
        Context context = RuntimeEnvironment.getApplication();
        PersistentFlags flags = PersistentFlags.INSTANCE;

        UserPersistentStorage.resetInstance();
        flags.setShowPriceChart(true);
        // With no user store the value set just before is not kept, and the getter gives false.
        assertFalse(flags.isShowPriceChart());
        assertTrue(flags.isShowAccountData());

        UserPersistentStorage.init("u1", context);
        flags.setShowAccountData(false);
        flags.setSimplifiedUserInterface(true);

        // A second init for "u1" reads back the values written before it.
        UserPersistentStorage.init("u1", context);
        assertFalse(flags.isShowAccountData());
        assertTrue(flags.isSimplifiedUserInterface());

        UserPersistentStorage.init("u2", context);
        assertTrue(flags.isShowAccountData());
        assertFalse(flags.isSimplifiedUserInterface());
    }
}
