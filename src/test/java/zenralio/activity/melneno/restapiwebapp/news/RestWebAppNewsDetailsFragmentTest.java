/*
 * Hosts RestWebAppNewsDetailsFragment directly in a PageHostActivity and steps through an article
 * list. The arguments give the page URL template, the chosen article a1, and parallel lists of
 * three ids and three titles. Each step is checked by the last URL loaded in the web view and by
 * the header reported for the current article. The SSO source installed in setup answers
 * immediately with token-3, and tear-down removes it and clears the stored parameters.
 */
package zenralio.activity.melneno.restapiwebapp.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zenralio.activity.melneno.WebDrivenFragment;
import zenralio.shared.persistent.PersistentSettings;
import zenralio.shared.web.WebAppParams;

import ssoserver.RestWebAppSsoParamsMgr;
import ssoserver.RestWebAppSsoParamsMgr.SsoParamsHolder;
import stubs.server.WebAppPages;

/**
 * News article pager: the article page of the stand-in server opens for the chosen article,
 * and next/previous load the neighbouring articles of the list with their titles.
 */
@RunWith(RobolectricTestRunner.class)
public class RestWebAppNewsDetailsFragmentTest {

    private WebAppPages m_pages;

    @Before
    public void setUp() throws Exception {
        PersistentSettings.init(ApplicationProvider.getApplicationContext());
        m_pages = WebAppPages.startDefault();
        RestWebAppSsoParamsMgr.setSource(type -> RestWebAppSsoParamsMgr.onParams(
                new SsoParamsHolder(type, m_pages.baseUrl(), "token-3", "demo")));
    }

    @After
    public void tearDown() {
        RestWebAppSsoParamsMgr.setSource(null);
        RestWebAppSsoParamsMgr.clear();
    }

    @Test
    public void pagesThroughTheArticleList() {
        RestWebAppNewsDetailsFragment fragment = new RestWebAppNewsDetailsFragment();
        Bundle args = new Bundle();
        args.putParcelable(WebDrivenFragment.WEBAPP_INIT_DATA, new WebAppParams()
                .setBaseUrl(m_pages.pageUrl("NEWS_ARTICLE") + "?id={newsId}").setNewsArticleId("a1"));
        // The id list and the title list are read by position together, so they need the same
        // length and order; here index 0 pairs a1 with "First".
        args.putStringArrayList("zenralio.activity.news.artclies.ids", new ArrayList<>(Arrays.asList("a1", "a2", "a3")));
        args.putStringArrayList("zenralio.activity.news.artclies.headers", new ArrayList<>(Arrays.asList("First", "Second", "Third")));
        fragment.setArguments(args);
        FragmentActivity activity = Robolectric.buildActivity(zenralio.activity.base.PageHostActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so the fragment and its web view exist
        // before the looper is idled and the URL is read.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        String url = shadowOf(fragment.webView()).getLastLoadedUrl();
        assertTrue(url, url.startsWith(m_pages.pageUrl("NEWS_ARTICLE") + "?id=a1&sso_token=token-3"));
        assertEquals("First", fragment.headerForCurrentArticle());
        // At the first of three articles there is nothing before it but there is one after it.
        assertFalse(fragment.hasPrevArticle());
        assertTrue(fragment.hasNextArticle());

        // Moving from a1 to a2 reloads the page with the new id substituted into the template, so
        // the URL contains ?id=a2& followed by the token.
        fragment.onNextNewsArticle();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(fragment.webView()).getLastLoadedUrl().contains("?id=a2&"));
        assertEquals("Second", fragment.headerForCurrentArticle());

        // Two more steps from a2 reach a3 and then try to go past the end. The position is
        // expected to stay on the last article, and no next article is reported there.
        fragment.onNextNewsArticle();
        fragment.onNextNewsArticle();
        shadowOf(Looper.getMainLooper()).idle();
        // The last article stays; previous goes back one.
        assertEquals("Third", fragment.headerForCurrentArticle());
        assertFalse(fragment.hasNextArticle());
        // Previous from a3 lands on a2 again, so a single step goes back exactly one article.
        fragment.onPrevNewsArticle();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(fragment.webView()).getLastLoadedUrl().contains("?id=a2&"));
    }
}
