package zenralio.impact.contractdetails3.sections.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import orders.StandInOrders;
import ssoserver.RestWebAppSsoParamsMgr;
import stubs.server.WebAppPages;
import zenralio.activity.login.LoginTestSupport;
import zenralio.app.R;
import zenralio.impact.contractdetails3.config.SectionDescriptor;
import zenralio.shared.web.WebAppParams;

/**
 * J40: the news web section of the contract details ("3") shows the contract's news page (its conid in
 * place of the path's {conid}, opened from the details, "CD") under the section's title. The app holds
 * no screen of these sections, so a plain activity hosts it here with the arguments such a screen gives.
 */
@RunWith(RobolectricTestRunner.class)
public class ContractDetailsNewsWebAppFragmentTest {
    private WebAppPages m_pages;
    private StandInOrders m_standIn;

    @Before
    public void setUp() throws Exception {
        m_standIn = new StandInOrders();
        m_pages = WebAppPages.startDefault();
        RestWebAppSsoParamsMgr.setSource(type -> RestWebAppSsoParamsMgr.onParams(
                new RestWebAppSsoParamsMgr.SsoParamsHolder(type, m_pages.baseUrl(), "token-cd3", "demo")));
    }

    @After
    public void tearDown() {
        RestWebAppSsoParamsMgr.setSource(null);
        RestWebAppSsoParamsMgr.clear();
        m_standIn.stop();
    }

    @Test
    public void newsSectionShowsTheContractsNewsUnderItsTitle() throws Exception {
        Bundle args = new Bundle();
        args.putString(SectionDescriptor.NAME, "NEWS");
        args.putString(SectionDescriptor.TITLE, "News");
        args.putBoolean(SectionDescriptor.SHOW_TITLE, true);
        args.putParcelable(SectionDescriptor.WEB_APP_PARAMS, new WebAppParams().setConidExStr("265598@SMART").setConid(265598));
        ContractDetailsNewsWebAppFragment news = new ContractDetailsNewsWebAppFragment();
        news.setArguments(args);

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, news, "news").commitNow();

        assertTrue(LoginTestSupport.waitFor(() -> news.webView() != null && shadowOf(news.webView()).getLastLoadedUrl() != null));
        String url = shadowOf(news.webView()).getLastLoadedUrl();
        assertTrue(url, url.startsWith(m_pages.pageUrl("IMPACT_LENS") + "/news/265598"));
        assertTrue(url, url.contains("from=CD"));
        TextView title = news.getView().findViewById(R.id.section_title);
        assertEquals("News", title.getText().toString());
        assertEquals(View.VISIBLE, title.getVisibility());
    }
}
