/*
 * Checks that RestWebAppNewsDetailsActivity, started by createNewsDetailsIntent with a list of
 * article ids and a matching list of titles, loads the NEWS_ARTICLE page for the chosen article
 * with the SSO token. The activity must also show that article's title in its toolbar. Setup
 * installs platform services only when none are present, initialises resources and persistent
 * settings, and starts the page server. It then installs an SSO source that answers every request
 * at once with the page server's base URL, a fixed token and a user.
 */
package zenralio.activity.melneno.restapiwebapp.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.android.ServiceLocator;
import app.bridge.PlatformBridge;
import app.resources.AndroidResources;
import ssoserver.RestWebAppSsoParamsMgr;
import stubs.server.WebAppPages;
import zenralio.shared.persistent.PersistentSettings;
import zenralio.shared.web.WebAppParams;

/**
 * The article screen opens the chosen article of the list, signed in, with the article's
 * title in the toolbar.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RestWebAppNewsDetailsActivityTest {
    private WebAppPages m_pages;

    @Before
    public void setUp() throws Exception {
        // Services are shared static state, so they are installed only when absent and never
        // replaced here.
        if (!ServiceLocator.hasServices()) {
            ServiceLocator.setServices(new PlatformBridge());
        }
        AndroidResources.initialize(ApplicationProvider.getApplicationContext());
        PersistentSettings.init(ApplicationProvider.getApplicationContext());
        m_pages = WebAppPages.startDefault();
        // The source calls onParams directly inside the request, so the parameters are ready
        // within the same call. This is why a single looper idle after setup() is enough and no
        // polling loop is used.
        RestWebAppSsoParamsMgr.setSource(type -> RestWebAppSsoParamsMgr.onParams(
                new RestWebAppSsoParamsMgr.SsoParamsHolder(type, m_pages.baseUrl(), "token-8", "demo")));
    }

    @After
    public void tearDown() {
        RestWebAppSsoParamsMgr.setSource(null);
        RestWebAppSsoParamsMgr.clear();
    }

    @Test
    public void opensTheChosenArticle() {
        // The base URL holds a {newsId} placeholder. With article a1 it becomes ?id=a1, and the
        // token is then appended, giving ?id=a1&sso_token=token-8 as asserted below. The id list
        // and the title list pair by position, so a1 goes with "First".
        Intent intent = RestWebAppNewsDetailsActivity.createNewsDetailsIntent(ApplicationProvider.getApplicationContext(),
                new WebAppParams().setBaseUrl(m_pages.pageUrl("NEWS_ARTICLE") + "?id={newsId}").setNewsArticleId("a1"),
                Arrays.asList("a1", "a2"), Arrays.asList("First", "Second"));
        RestWebAppNewsDetailsActivity activity = Robolectric.buildActivity(RestWebAppNewsDetailsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        String url = shadowOf(activity.fragment().webView()).getLastLoadedUrl();
        assertTrue(url, url.startsWith(m_pages.pageUrl("NEWS_ARTICLE") + "?id=a1&sso_token=token-8"));
        // The toolbar shows the chosen article's title.
        assertEquals("First", ((TextView) activity.getTwsToolbar().getTitleView()).getText().toString());
    }
}
