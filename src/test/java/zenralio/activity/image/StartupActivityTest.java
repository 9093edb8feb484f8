package zenralio.activity.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.android.ServiceLocator;
import zenralio.shared.persistent.PersistentSettings;

@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {

    @org.junit.Before
    public void setUp() {
        // a test before may have opened the app from a notification or link: this start is a plain one
        zenralio.shared.app.AppStartupParamsMgr.clear();
    }

    private static Intent launch() {
        StartupActivity activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
        // platform init runs 50 ms after the launcher resumes; the launcher then moves on
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("launcher started no screen", next);
        assertTrue(activity.isFinishing());
        return next;
    }

    @Test
    public void firstStartOpensWelcome() {
        Intent next = launch();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void welcomePassedOpensLoginWithAutoLogin() {
        PersistentSettings.instance.setWelcomePassed(true);
        Intent next = launch();
        assertEquals(ServiceLocator.getActivityRouter().getLoginActivity().getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("zenralio.paid.auto.login", false));
        assertTrue(next.getBooleanExtra("zenralio.form.login.ro", false));
    }
}
