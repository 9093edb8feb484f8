/*
 * Logs in as the impact user through the login screen, then prepares the intro state before the
 * main screen is built, so the main screen's first start finds the crypto intro due. The test
 * checks that the intro dialog is attached under its tag, that the homepage is the selected
 * fragment and that the crypto intro is marked shown. Closing it must leave neither it nor the
 * crypto-plus intro attached. The teardown logs out and clears the service locator, so the next
 * test starts without this session or its services.
 */
package zenralio.activity.crypto;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.android.ServiceLocator;
import app.bridge.SessionManager;

import zenralio.activity.login.LoginActivity;
import zenralio.activity.login.LoginTestSupport;
import zenralio.activity.main.RootContainerActivity;
import zenralio.app.R;
import zenralio.shared.app.BaseTwsPlatform;
import zenralio.shared.persistent.FeatureIntro;
import zenralio.shared.persistent.PersistentSettings;

/** The crypto feature intro over the main screen, after the app was upgraded. */
@RunWith(RobolectricTestRunner.class)
public class CryptoIntroTest {

    @After
    public void tearDown() {
        SessionManager.instance().logout();
        ServiceLocator.setServices(null);
    }

    /** The main screen (the impact homepage, which the intro selects again) shows the top intro that is due; once closed, no other intro follows the same day. */
    @Test
    public void theCryptoIntroShowsOnceAfterAnUpgrade() throws Exception {
        LoginTestSupport.startServer();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.usernameField)).setText("impact");
        ((EditText) login.findViewById(R.id.passwordField)).setText("demo123");
        login.findViewById(R.id.loginButton).performClick();
        assertTrue(LoginTestSupport.waitFor(login::isFinishing));
        // The login activity queues the main screen's intent instead of starting it here; the
        // intent is kept and built only after the intro state below is set.
        final Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();

        // Every intro is reset, not only the crypto one, so which intro is due depends only on the
        // upgrade state stored next.
        for (FeatureIntro intro : FeatureIntro.values()) {
            intro.state(FeatureIntro.State.STATE_INITIAL);
        }
        // This has to be stored before the activity is built, because the main screen decides on
        // its intro while it is being created.
        PersistentSettings.instance.setLastUpgradeState(BaseTwsPlatform.UpgradeState.UPGRADE.codeName());
        final RootContainerActivity main = Robolectric.buildActivity(RootContainerActivity.class, next).setup().get();
        // Idling runs the posted work, including the dialog's fragment transaction, before the
        // fragment manager is asked for it by tag.
        shadowOf(Looper.getMainLooper()).idle();
        final FragmentManager fm = main.getSupportFragmentManager();
        final Fragment intro = fm.findFragmentByTag("CryptoIntroDialogFragment");
        assertNotNull(intro);
        assertTrue(main.fragment() instanceof zenralio.activity.homepage.HomepageFragment);
        assertTrue(FeatureIntro.CRYPTO.isShown());
        // the intro is drawn across the screen (its text not cut off)
        assertTrue(intro.requireView().getWidth() > main.getWindow().getDecorView().getWidth() * 3 / 4);

        // Closing goes through the dialog's own button, and idling lets the dismissal transaction
        // finish before the tags are looked up.
        intro.requireView().findViewById(R.id.close_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(fm.findFragmentByTag("CryptoIntroDialogFragment"));
        // Both tags are checked after the close, so a second intro queued behind the first would
        // be caught here.
        assertNull(fm.findFragmentByTag("CryptoPlusIntroDialogFragment"));
    }
}
