/*
 * Starts the stub web-app server with the token "token-fb" before each test and attaches the
 * platform if it is missing. The test starts feedback from a host activity, builds the form
 * activity from the captured intent, then polls the main looper until the web view has loaded a
 * URL and checks its query parts. It then passes "ready" and "upload_logs" messages to the form's
 * subscription, polls for JavaScript that mentions upload_logs, and checks that the log server got
 * an upload and that the script names a logs_feedback_ file.
 */
package feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.WebAppPages;
import zenralio.activity.base.BaseActivity;
import zenralio.activity.melneno.restapiwebapp.WebAppTestSupport;
import zenralio.shared.app.BaseTwsPlatform;

/**
 * In-app feedback form: a screen's feedback opens the form signed in with the client version
 * and the category; its "upload_logs" sends the log bundle to the log server and tells the form the
 * bundle's name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FeedbackActivityTest {

    /**
     * An empty concrete subclass lets Robolectric build a BaseActivity with its feedback logic.
     */
    public static class HostActivity extends BaseActivity {
    }

    private WebAppPages m_pages;

    @Before
    public void setUp() throws Exception {
        m_pages = WebAppTestSupport.start("token-fb");
        // Attached only when no instance exists; otherwise the existing one is kept.
        if (BaseTwsPlatform.getInstance() == null) {
            BaseTwsPlatform.attach(ApplicationProvider.getApplicationContext());
        }
    }

    @After
    public void tearDown() {
        WebAppTestSupport.stop();
    }

    @Test
    public void formOpensWithItsContextAndUploadsTheLogs() throws Exception {
        // a screen's feedback (as the navigation menu's "Feedback" item starts it) opens the form
        HostActivity screen = Robolectric.buildActivity(HostActivity.class).setup().get();
        screen.getOrCreateFeedbackLogic().start("Charts");
        // Starting feedback records an intent for the form; getNextStartedActivity returns it
        // without launching anything.
        Intent form = shadowOf(screen).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), form.getComponent().getClassName());
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class, form).setup().get();
        FeedbackActivity.FeedbackFragment fragment = activity.fragment();

        String url = null;
        // Up to 150 rounds of 20 ms, about 3 seconds; the sleep lets background work progress and
        // idle runs what it posted to the main thread.
        for (int i = 0; i < 150 && url == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            url = fragment.webView() == null ? null : shadowOf(fragment.webView()).getLastLoadedUrl();
        }
        assertNotNull(url);
        assertTrue(url, url.startsWith(m_pages.pageUrl("CES_and_RATING2") + "?sso_token=token-fb"));
        assertTrue(url, url.contains("&clientVersion=Android/") && url.contains("&type=general"));
        assertTrue(url, url.endsWith("&srcProcess=Charts"));

        FeedbackSubscription subscription = fragment.subscription();
        // The JSON messages go straight to onJsonMessage, as if they came from the page in the web
        // view.
        subscription.onJsonMessage(new JSONObject("{\"action\":\"ready\"}"));
        subscription.onJsonMessage(new JSONObject("{\"action\":\"upload_logs\",\"category\":\"Charts\",\"desc\":\"blank\"}"));
        String told = null;
        // Up to 1500 rounds of 20 ms, about 30 seconds, since the upload goes to the stub log
        // server before the form is told.
        for (int i = 0; i < 1500 && told == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            String js = shadowOf(fragment.webView()).getLastEvaluatedJavascript();
            told = js != null && js.contains("upload_logs") ? js : null;
        }
        assertNotNull(m_pages.lastRequest("/logs/upload"));
        assertNotNull(told);
        assertTrue(told, told.contains("file_name") && told.contains("logs_feedback_"));
    }
}
