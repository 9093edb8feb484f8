/*
 * Checks that a login check point given to the telemetry manager is sent straight away over the
 * app's current connection. A stub connection placed in the shared AppConfig keeps each encoded
 * message. The test decodes the one message it receives, checking its type and reading its report
 * field as JSON for the action and for the check point's screen and name.
 */
package zenralio.shared.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.connection.connect.ConnectMessage;
import com.connection.connect.Connection;
import com.connection.connect.ConnectionParams;
import com.connection.connect.WireFormat;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import control.AppConfig;
import zenralio.shared.persistent.PersistentSettings;

/** Login telemetry: a screen check point goes to the trading server as a "T" report. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginTelemetryTest {

    /**
     * Encoded form of every message passed to the stub connection's send, in the order sent.
     */
    private final List<String> sent = new ArrayList<>();

    @After
    public void tearDown() {
        // AppConfig holds one process-wide instance, so the stub is removed here to keep it out of
        // later tests.
        AppConfig.instance().setConnection(null);
    }

    @Test
    public void screenCheckPointIsReportedOverTheSession() throws Exception {
        PersistentSettings.init(RuntimeEnvironment.getApplication());
        // The stub reports itself connected and records every sent message; its other calls do
        // nothing and getParams gives null.
        AppConfig.instance().setConnection(new Connection() {
            @Override public ConnectionParams getParams() { return null; }
            @Override public void connect() { }
            @Override public void send(ConnectMessage message) { sent.add(message.encode()); }
            @Override public void close() { }
            @Override public boolean isConnected() { return true; }
        });
        LoginTelemetryManagerImpl telemetry = new LoginTelemetryManagerImpl();

        telemetry.addCheckPointAndUploadSingle("login_screen_shown", "LoginActivity");

        // The count is checked right after the call, with no looper idling, so the send has to
        // happen inside addCheckPointAndUploadSingle itself.
        assertEquals(1, sent.size());
        assertEquals(LoginTelemetryManagerImpl.TELEMETRY_MESSAGE, WireFormat.type(sent.get(0)));
        // The decoded wire fields are looked up by string key, so the field tag goes through
        // String.valueOf first.
        JSONObject report = new JSONObject(WireFormat.fields(sent.get(0)).get(String.valueOf(LoginTelemetryManagerImpl.TELEMETRY_FIELD)));
        assertEquals("screen", report.getString("a"));
        JSONObject checkPoint = report.getJSONObject("check_point");
        assertEquals("LoginActivity", checkPoint.getString("screen"));
        // The check point's name is only searched for in the check point's JSON text, not read
        // from a fixed key.
        assertTrue(checkPoint.toString().contains("login_screen_shown"));
    }
}
