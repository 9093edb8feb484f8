/*
 * Initialises the persistent settings, then queues three telemetry tasks; each records its index,
 * its thread name and whether the thread runs at minimum priority, and counts down a latch. After
 * all three finish, the test reads the device-info object that putDeviceInfo writes into a JSON
 * object and checks its fields.
 */
package control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.test.core.app.ApplicationProvider;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import zenralio.shared.persistent.PersistentSettings;

/** Telemetry work runs one task at a time on its low-priority thread; device info describes the app. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TelemetryTest {

    @Test
    public void tasksRunInOrderOnTheLowPriorityThreadAndDeviceInfoIsFilled() throws Exception {
        PersistentSettings.init(ApplicationProvider.getApplicationContext());
        // Copy-on-write because the tasks append on the telemetry thread while the test thread
        // reads.
        final List<String> seen = new CopyOnWriteArrayList<>();
        // One count per task; await fails the test if all three have not run within five seconds.
        final CountDownLatch done = new CountDownLatch(3);
        for (int i = 0; i < 3; i++) {
            final int n = i;
            Telemetry.execute(() -> {
                Thread t = Thread.currentThread();
                seen.add(n + ":" + t.getName() + ":" + (t.getPriority() == Thread.MIN_PRIORITY));
                done.countDown();
            });
        }
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // Index 0 at position 0 and index 2 at position 2 show the tasks ran in the order they
        // were queued.
        assertEquals("0:TelemetryManager:true", seen.get(0));
        assertEquals("2:TelemetryManager:true", seen.get(2));

        JSONObject json = new JSONObject();
        Telemetry.putDeviceInfo(json, true);
        JSONObject info = json.getJSONObject("device_info");
        assertEquals("aos", info.getString("os"));
        assertEquals(0, info.getInt("prod"));
        assertEquals(Telemetry.getServiceName(), info.getString("platform"));
        // device is expected to be the service name, a colon, then more text.
        assertTrue(info.getString("device").startsWith(Telemetry.getServiceName() + ":"));
        assertTrue(info.has("version"));
    }
}
