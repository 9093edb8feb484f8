/*
 * Runs the calendar screen against a stub web-app page server. SSO parameters come from a source
 * that answers any request with that server's base URL, token-3 and user demo. The first test
 * polls until the child web view loads the CALENDAR page, then feeds page messages through the
 * subscription's JsBridge and checks the title and the ACTION_INSERT intent for the device
 * calendar. The second test opens the screen at a relative page and checks that the account
 * chooser is off. The third sends an alert event straight to preProcessCustomSentData and reads
 * the AlertData handed to the alerts screen. tearDown removes the source and the cached
 * parameters.
 */
package zenralio.activity.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.CalendarContract;

import androidx.test.core.app.ApplicationProvider;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import alerts.AlertData;
import app.android.AppServices;
import app.android.ServiceLocator;
import app.bridge.PlatformBridge;
import app.resources.AndroidResources;
import calendar.CalendarSubscription;
import conditions.ConditionSpec;
import melneno.RestWebAppName;
import melneno.WebAppCache;
import ssoserver.RestWebAppSsoParamsMgr;
import stubs.server.WebAppPages;
import utils.DateUtils2;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.persistent.PersistentSettings;
import zenralio.shared.web.WebAppParams;

/**
 * The events calendar opens the CALENDAR web app; an event the page sends with "addEvent"
 * goes to the device calendar's new-event screen (an alert event: to the alert entry, on its time),
 * and the page's title and filter state reach the screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CalendarActivityTest {
    /**
     * The stub page server: its base URL feeds the SSO source, and its page URLs are compared with
     * what the web view loads.
     */
    private WebAppPages m_pages;

    @Before
    public void setUp() throws Exception {
        // Keeps services another test has already installed and sets them only when there are
        // none.
        if (!ServiceLocator.hasServices()) {
            ServiceLocator.setServices(new PlatformBridge());
        }
        AndroidResources.initialize(ApplicationProvider.getApplicationContext());
        PersistentSettings.init(ApplicationProvider.getApplicationContext());
        m_pages = WebAppPages.startDefault();
        // Each SSO request, whatever its type, is answered within the call by passing the same
        // kind of holder to onParams.
        RestWebAppSsoParamsMgr.setSource(type -> RestWebAppSsoParamsMgr.onParams(
                new RestWebAppSsoParamsMgr.SsoParamsHolder(type, m_pages.baseUrl(), "token-3", "demo")));
    }

    @After
    public void tearDown() {
        RestWebAppSsoParamsMgr.setSource(null);
        RestWebAppSsoParamsMgr.clear();
    }

    @Test
    public void anEventOfThePageIsExportedToTheDeviceCalendar() throws Exception {
        final Application app = ApplicationProvider.getApplicationContext();
        // Started from a screen, as the trade launchpad's calendar entry does.
        CalendarActivity.startCalendarActivity(Robolectric.buildActivity(android.app.Activity.class).setup().get());
        // startCalendarActivity only queues the intent, and the screen is built from it on the
        // next line.
        final Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(CalendarActivity.class.getName(), start.getComponent().getClassName());
        final CalendarActivity activity = Robolectric.buildActivity(CalendarActivity.class, start).setup().get();

        CalendarFragment child = null;
        String url = null;
        // Polls up to 1800 rounds of 20 ms, about 36 seconds. Each round runs main-looper tasks
        // until the child fragment and its web view exist and a URL has been loaded.
        for (int i = 0; i < 1800 && url == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            child = activity.fragment().childWebAppFragment();
            url = child == null || child.webView() == null ? null : shadowOf(child.webView()).getLastLoadedUrl();
        }
        assertNotNull(url);
        // The loaded URL must start with the CALENDAR page and carry the token the SSO source gave
        // out.
        assertTrue(url, url.startsWith(m_pages.pageUrl("CALENDAR")));
        assertTrue(url, url.contains("sso_token=token-3"));

        final CalendarSubscription subscription = child.getSubscription();
        // Reports the web app ready. Then two page messages are sent, each through a new inner
        // JsBridge bound to this subscription.
        subscription.onWebAppReady();
        subscription.new JsBridge().sendJSON("{\"action\":\"setTitle\",\"data\":{\"title\":\"Earnings\"}}");
        subscription.new JsBridge().sendJSON("{\"action\":\"addEvent\",\"data\":{\"type\":\"calendar\",\"title\":\"AAPL earnings\",\"notes\":\"After close\",\"time\":1700000000}}");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Earnings", child.getTitle());
        final Intent insert = shadowOf(app).getNextStartedActivity();
        assertNotNull(insert);
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, insert.getData());
        assertEquals("AAPL earnings", insert.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("After close", insert.getStringExtra(CalendarContract.Events.DESCRIPTION));
        // The page sends the time in seconds and the intent carries milliseconds: 1700000000
        // becomes 1700000000000.
        assertEquals(1700000000000L, insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));

        // An event without a time is not exported.
        subscription.new JsBridge().sendJSON("{\"action\":\"addEvent\",\"data\":{\"type\":\"calendar\",\"title\":\"x\"}}");
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes what it returns, so null here means nothing new has
        // started since the insert intent was taken.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    /** Opened at a page of the calendar (a relative URL), the screen shows no account selector. */
    @Test
    public void aCalendarOpenedAtAPageShowsNoAccountSelector() {
        // Stores default web-app parameters for CALENDAR, and the finally block clears the cache
        // so other tests do not see them.
        WebAppCache.store(RestWebAppName.CALENDAR, new WebAppParams());
        try {
            final android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
            // The second argument is the relative page path the screen opens at.
            CalendarActivity.startCalendarActivity(host, "events/AAPL");
            final CalendarActivity activity = Robolectric.buildActivity(CalendarActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
            assertFalse(activity.fragment().accountChooserEnabled());
        } finally {
            WebAppCache.clear();
        }
    }

    @Test
    public void anAlertEventOfThePageWatchesTheEventTime() throws Exception {
        // The current services are saved and restored in finally, because this test swaps in a
        // bridge whose alerts activity is a plain Activity.
        final AppServices services = ServiceLocator.instance();
        ServiceLocator.setServices(new PlatformBridge() {
            @Override public Class getAlertsActivity() { return android.app.Activity.class; }
        });
        try {
            final android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
            // activity() returns the host, so the alert intent is started from the host and shows
            // up on the host's shadow.
            final CalendarSubscription subscription = new CalendarSubscription(new BaseSubscription.SubscriptionKey("calendar-alert"), null) {
                @Override public android.app.Activity activity() { return host; }
            };
            // Calls the hook directly with the addEvent action and no web view; the type alert
            // sends the event to the alert entry instead of the device calendar.
            subscription.preProcessCustomSentData(new JSONObject("{\"data\":{\"type\":\"alert\",\"title\":\"CPI\",\"time\":1700000000}}"), "addEvent");

            // The alert travels as a serializable extra. Its first condition is a TIME condition
            // whose value is the event time in milliseconds, formatted by DateUtils2.formatLong.
            final AlertData alert = (AlertData) shadowOf(host).getNextStartedActivity().getSerializableExtra("zenralio.activity.alerts.AlertData");
            final ConditionSpec condition = alert.conditions().get(0).spec();
            assertEquals("TIME", condition.field());
            assertEquals(DateUtils2.formatLong(1700000000000L), condition.value());
        } finally {
            ServiceLocator.setServices(services);
        }
    }
}
