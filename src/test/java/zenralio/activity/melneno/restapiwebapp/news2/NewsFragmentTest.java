/*
 * Tests the searchable news web app as NewsFragment shows it. openNews installs services,
 * resources, settings and an SSO source with token-7, then builds NewsActivity from its start
 * intent, and waitForUrl polls for the URL the web view has loaded. The tests feed header messages
 * into the NewsSubscription to check the title, the pending key, the back-press message, the
 * release of header pages on unsubscribe, and which link taps stay in the web view. A last test
 * logs in through LoginActivity and opens the main screen's News tab. Tear-down clears the SSO
 * source and parameters, logs out and removes the services.
 */
package zenralio.activity.melneno.restapiwebapp.news2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.android.ServiceLocator;
import app.bridge.PlatformBridge;
import app.news2.NewsSubscription;
import app.resources.AndroidResources;
import ssoserver.RestWebAppSsoParamsMgr;
import stubs.server.WebAppPages;
import zenralio.app.R;
import zenralio.shared.persistent.PersistentSettings;
import zenralio.shared.web.WebAppParams;

/**
 * The news screen shows the searchable news web app (signed in, at its root, searchable in
 * the app's languages); the page's header drives the title and the back key.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsFragmentTest {
    private WebAppPages m_pages;

    @Before
    public void setUp() throws Exception {
        m_pages = WebAppPages.startDefault();
    }

    @After
    public void tearDown() {
        RestWebAppSsoParamsMgr.setSource(null);
        RestWebAppSsoParamsMgr.clear();
        app.bridge.SessionManager.instance().logout();
        ServiceLocator.setServices(null);
    }

    /**
     * Polls up to 1800 times at 20 ms, about 36 seconds, and returns null if nothing has loaded by
     * then; callers assert non-null themselves. The web view is null until the fragment has
     * created it.
     */
    private static String waitForUrl(NewsFragment fragment) throws InterruptedException {
        String url = null;
        for (int i = 0; i < 1800 && url == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            url = fragment.webView() == null ? null : shadowOf(fragment.webView()).getLastLoadedUrl();
        }
        return url;
    }

    @Test
    @Config(application = android.app.Application.class)
    public void theHeaderSetsTheTitleAndAPendingKeyTakesTheBackPress() throws Exception {
        final NewsFragment fragment = openNews();
        final String url = waitForUrl(fragment);
        assertNotNull(url);
        // The page opens at its hash root, #/, and the token must be the one from the source set
        // in openNews.
        assertTrue(url, url.startsWith(m_pages.pageUrl("SEARCHABLE_NEWS") + "#/") && url.contains("sso_token=token-7"));
        // Only the presence of the languages parameter is checked, not its value.
        assertTrue(url, url.contains("root=1") && url.contains("closable=0") && url.contains("languages="));
        final NewsSubscription subscription = fragment.getSubscription();
        // Before any header message arrives, the title is the app's NEWS string.
        assertEquals(AndroidResources.getString(R.string.NEWS), fragment.getTitle());

        // The page names a new title in its header, then opens an item that takes back presses.
        subscription.fullListener.handle(new org.json.JSONObject("{\"data\":{\"type\":\"title\",\"title\":\"Top stories\"}}"));
        // An open message with a key makes that key pending. While it is pending the three-dot
        // menu is refused, and the back-press message sent to the page names the key, here k1,
        // inside its data.
        subscription.fullListener.handle(new org.json.JSONObject("{\"data\":{\"type\":\"open\",\"key\":\"k1\",\"desc\":\"Apple\",\"code\":\"close\"}}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Top stories", fragment.getTitle());
        assertTrue(subscription.hasPendingKey());
        assertFalse(fragment.allowThreeDotMenu());
        assertEquals("k1", new org.json.JSONObject(subscription.getBackPressMessage().getMessage()).getJSONObject("data").getString("key"));

        // The page saved the item: the key is no longer pending, back goes to the page's default.
        subscription.handleMessage(new org.json.JSONObject("{\"action\":\"save\",\"data\":{\"success\":true}}"), "save");
        // After a successful save no key is pending, and the back-press message becomes a plain
        // back action with no key.
        assertFalse(subscription.hasPendingKey());
        assertEquals("back", new org.json.JSONObject(subscription.getBackPressMessage().getMessage()).getString("action"));
    }
    /** With the news header on, releasing the web app releases the pages the header added and its pending key. */
    @Test
    @Config(application = android.app.Application.class)
    public void releasingThePageReleasesItsHeaderPagesAndPendingKey() throws Exception {
        final NewsSubscription subscription = openNews().getSubscription();
        // An add message registers a header page under k2 and an open message makes k1 pending, so
        // both hasPages and hasPendingKey hold before the release.
        subscription.fullListener.handle(new org.json.JSONObject("{\"data\":{\"type\":\"add\",\"key\":\"k2\",\"desc\":\"Markets\",\"code\":\"back\"}}"));
        subscription.fullListener.handle(new org.json.JSONObject("{\"data\":{\"type\":\"open\",\"key\":\"k1\",\"desc\":\"Apple\",\"code\":\"close\"}}"));
        assertTrue(subscription.hasPages() && subscription.hasPendingKey());

        // unsubscribe must drop both: afterwards there are no pages, no pending key and the
        // headerPages list is empty.
        subscription.unsubscribe();
        assertFalse(subscription.hasPages() || subscription.hasPendingKey() || !subscription.headerPages().isEmpty());
    }

    /** A link of the page inside the web app's own root loads in the page; a link elsewhere opens outside the app. */
    @Test
    @Config(application = android.app.Application.class)
    public void thePagesOwnLinksStayInThePageAndOthersOpenOutside() throws Exception {
        final NewsFragment fragment = openNews();
        final String url = waitForUrl(fragment);
        assertNotNull(url);

        final android.webkit.WebViewClient client = shadowOf(fragment.webView()).getWebViewClient();
        // The loaded URL cut at its hash is the page's own root, so a tap on #/story/1 under it
        // returns false and the web view loads it in place; no activity is started.
        assertFalse(client.shouldOverrideUrlLoading(fragment.webView(), tap(url.substring(0, url.indexOf('#')) + "#/story/1")));
        assertNull(shadowOf(fragment.requireActivity()).getNextStartedActivity());
        // A link on another host returns true. The client handles it by starting an ACTION_VIEW
        // intent with that exact URL instead of loading it in the web view.
        assertTrue(client.shouldOverrideUrlLoading(fragment.webView(), tap("https://news.example/markets/")));
        final Intent outside = shadowOf(fragment.requireActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://news.example/markets/", outside.getDataString());
    }

    /** The request of a tap on a link of the page. */
    private static android.webkit.WebResourceRequest tap(String url) {
        // Describes a user tap: a main-frame GET with a gesture, not a redirect, and with empty
        // request headers.
        return new android.webkit.WebResourceRequest() {
            @Override public android.net.Uri getUrl() { return android.net.Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public java.util.Map<String, String> getRequestHeaders() { return new java.util.HashMap<>(); }
        };
    }

    /** The main screen's bottom tab "News" (tabs.Tabs via the router's getNewsActivity) shows this page, signed in; Back with a pending key goes to the page. */
    @Test
    public void theNewsTabOfTheMainScreenShowsThePage() throws Exception {
        // Unlike the other tests, this one does not call openNews. It starts the login server,
        // sets its own SSO source with token-8 and logs in through the login screen.
        zenralio.activity.login.LoginTestSupport.startServer();
        RestWebAppSsoParamsMgr.setSource(type -> RestWebAppSsoParamsMgr.onParams(
                new RestWebAppSsoParamsMgr.SsoParamsHolder(type, m_pages.baseUrl(), "token-8", "demo")));
        final zenralio.activity.login.LoginActivity login = Robolectric.buildActivity(zenralio.activity.login.LoginActivity.class).setup().get();
        ((android.widget.EditText) login.findViewById(R.id.usernameField)).setText("demo");
        ((android.widget.EditText) login.findViewById(R.id.passwordField)).setText("demo123");
        login.findViewById(R.id.loginButton).performClick();
        // The login activity finishes once the login completes, and waiting for that ensures the
        // session exists before the tab is opened.
        assertTrue(zenralio.activity.login.LoginTestSupport.waitFor(login::isFinishing));

        // The tab list is loaded with false as its second argument and the NEWS entry's intent is
        // taken. The main container is built from that intent by hand, as with any started
        // activity.
        final Intent tab = tabs.Tabs.loadTabs(ApplicationProvider.getApplicationContext(), false).get(tabs.Tabs.NEWS).intent();
        final zenralio.activity.main.RootContainerActivity main =
                Robolectric.buildActivity(zenralio.activity.main.RootContainerActivity.class, tab).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(String.valueOf(main.fragment()), main.fragment() instanceof NewsFragment);
        final String url = waitForUrl((NewsFragment) main.fragment());
        assertNotNull(url);
        assertTrue(url, url.startsWith(m_pages.pageUrl("SEARCHABLE_NEWS")) && url.contains("sso_token=") && url.contains("root=1"));

        // The page opens an item (a pending key): Back hands the key to the page and the screen stays.
        final NewsFragment news = (NewsFragment) main.fragment();
        // A ready message goes through the JavaScript bridge first, as the page would send it, and
        // is followed by the open header that makes k1 pending. The wait below allows for the
        // bridge delivering later.
        news.getSubscription().new JsBridge().sendJSON("{\"action\":\"ready\"}");
        news.getSubscription().new JsBridge().sendJSON("{\"action\":\"native_header\",\"data\":{\"type\":\"open\",\"key\":\"k1\",\"desc\":\"Apple\",\"code\":\"close\"}}");
        assertTrue(zenralio.activity.login.LoginTestSupport.waitFor(() -> news.getSubscription().hasPendingKey()));
        // With a key pending, back is handed to the page as JavaScript naming k1, and the main
        // screen does not finish.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertTrue(shadowOf(news.webView()).getLastEvaluatedJavascript(), shadowOf(news.webView()).getLastEvaluatedJavascript().contains("k1"));
    }

    /** The news page opened by its start intent, signed in with the stand-in's pages. */
    private NewsFragment openNews() {
        // Services are replaced on every call, and tear-down sets them back to null.
        ServiceLocator.setServices(new PlatformBridge());
        AndroidResources.initialize(ApplicationProvider.getApplicationContext());
        PersistentSettings.init(ApplicationProvider.getApplicationContext());
        RestWebAppSsoParamsMgr.setSource(type -> RestWebAppSsoParamsMgr.onParams(
                new RestWebAppSsoParamsMgr.SsoParamsHolder(type, m_pages.baseUrl(), "token-7", "demo")));
        final Intent intent = NewsActivity.getStartIntent(ApplicationProvider.getApplicationContext(), new WebAppParams());
        // The fragment is taken from the built activity and cast, so the activity must host a
        // NewsFragment.
        return (NewsFragment) Robolectric.buildActivity(NewsActivity.class, intent).setup().get().fragment();
    }
}
