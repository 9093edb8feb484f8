/*
 * Checks the application object that Robolectric builds from the manifest. A clean start leaves no
 * init error, makes the app the shared instance, creates the persistent settings and registers the
 * "default" notification channel. A start run with the simulateCrash setting keeps the thrown
 * error and ends the analytics log with a CRASH record naming the current screen. A push service
 * that cannot start leaves the app's pushService null, schedules a retry job and reports a status
 * text.
 */
package zenralio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.ibpush.service.PushJobSchedulerService;

import zenralio.shared.app.Analytics;
import zenralio.shared.persistent.PersistentSettings;

@RunWith(RobolectricTestRunner.class)
public class TwsAppTest {

    @Test
    public void startsFromManifestWithoutError() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof TwsApp);
        TwsApp app = (TwsApp) RuntimeEnvironment.getApplication();
        assertNull(app.getInitError());
        assertSame(app, TwsApp.getInstance());
        assertNotNull(PersistentSettings.instance);
        // The lookup is by channel id; it returns null unless the app registered a channel with
        // exactly this id.
        NotificationChannel channel = app.getSystemService(NotificationManager.class).getNotificationChannel("default");
        assertNotNull(channel);
        assertEquals(app.getString(R.string.CHANNEL_DEFAULT_NAME), channel.getName().toString());
    }

    @Test
    public void failedStartIsKeptAndReportedAsCrash() {
        TwsApp app = (TwsApp) RuntimeEnvironment.getApplication();
        // The screen is set before the restart so that the CRASH record can carry it: "Quotes" is
        // read back under the METHOD param below.
        PersistentSettings.instance.setCurrentScreen("Quotes");
        PersistentSettings.instance.putBoolean("simulateCrash", true);

        // onCreate runs a second time on the same app object. The test expects no exception here,
        // so the failure is only seen through getInitError.
        try {
            app.onCreate();
        } finally {
            // The finally block turns the flag off even if onCreate throws, so no later start in
            // the run reads it as on.
            PersistentSettings.instance.putBoolean("simulateCrash", false);
        }

        assertNotNull(app.getInitError());
        assertEquals("Simulation of crash on init!", app.getInitError().getMessage());
        assertSame(app, TwsApp.getInstance());
        // The newest record is the last one; the list must be non-empty here, or get(-1) throws.
        Analytics.Record last = Analytics.recent().get(Analytics.recent().size() - 1);
        assertEquals(Analytics.Event.CRASH, last.event);
        assertEquals("Quotes", last.params.get(Analytics.Param.METHOD.id()));
    }

    @Test
    public void pushThatCannotStartIsRetriedByAScheduledJob() {
        TwsApp app = (TwsApp) RuntimeEnvironment.getApplication();
        app.startOrStopIbPushService(null);
        // Idling the main looper runs the work the call posted before the pending job and status
        // are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(app.pushService);
        assertNotNull(app.getSystemService(JobScheduler.class).getPendingJob(PushJobSchedulerService.JOB_ID));
        assertEquals("No TwsPushConnectionHandler instance, probably IBPush is disabled", app.getPushStatus("status"));
    }
}
