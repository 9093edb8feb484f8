package zenralio.impact.contractdetails3.sections.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import g4.SectionContainer;
import orders.StandInOrders;
import ssoserver.RestWebAppSsoParamsMgr;
import stubs.server.WebAppPages;
import zenralio.activity.login.LoginTestSupport;
import zenralio.impact.contractdetails3.config.SectionDescriptor;
import zenralio.shared.web.WebAppParams;

/**
 * J40: the hot news web section of the contract details ("3") loads the contract's page (the path
 * its section config gives) embedded, opened from the details ("CD"), and each time its screen becomes visible asks its container to
 * show it (by its tag); hiding the screen asks nothing. A plain activity hosts it, as no screen of
 * these sections is in the app.
 */
@RunWith(RobolectricTestRunner.class)
public class HotNewsWebAppFragmentTest {
    private WebAppPages m_pages;
    private StandInOrders m_standIn;

    @Before
    public void setUp() throws Exception {
        m_standIn = new StandInOrders();
        m_pages = WebAppPages.startDefault();
        RestWebAppSsoParamsMgr.setSource(type -> RestWebAppSsoParamsMgr.onParams(
                new RestWebAppSsoParamsMgr.SsoParamsHolder(type, m_pages.baseUrl(), "token-hot", "demo")));
    }

    @After
    public void tearDown() {
        RestWebAppSsoParamsMgr.setSource(null);
        RestWebAppSsoParamsMgr.clear();
        m_standIn.stop();
    }

    @Test
    public void hotNewsLoadsEmbeddedAndAsksToBeShownWhenVisible() throws Exception {
        Bundle args = new Bundle();
        args.putString(SectionDescriptor.NAME, "HOT_NEWS");
        args.putParcelable(SectionDescriptor.WEB_APP_PARAMS, new WebAppParams().setConidExStr("265598@SMART").setConid(265598)
                .setBaseUrl(m_pages.pageUrl("IMPACT_LENS")).withPath("hotnews/{conid}"));
        HotNewsWebAppFragment hotNews = new HotNewsWebAppFragment();
        hotNews.setArguments(args);
        List<String> shown = new ArrayList<>();
        hotNews.setContainer(new SectionContainer() {
            @Override
            public String title() {
                return "AAPL";
            }

            @Override
            public void showSection(String fragmentTag) {
                shown.add(fragmentTag);
            }
        });

        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, hotNews, "hot_news").commitNow();

        assertTrue(LoginTestSupport.waitFor(() -> hotNews.webView() != null && shadowOf(hotNews.webView()).getLastLoadedUrl() != null));
        String url = shadowOf(hotNews.webView()).getLastLoadedUrl();
        assertTrue(url, url.startsWith(m_pages.pageUrl("IMPACT_LENS") + "/hotnews/265598"));
        assertTrue(url, url.contains("source=CD"));
        assertTrue(url, url.contains("embedded=1"));
        assertEquals(List.of("hot_news"), shown);

        host.pause().stop();
        assertEquals(1, shown.size());
        host.start().resume();
        assertEquals(List.of("hot_news", "hot_news"), shown);
    }
}
