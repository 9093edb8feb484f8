package zenralio.impact.contractdetails3.sections.web;

import static org.junit.Assert.assertFalse;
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

import app.brarovia.FieldTags;
import app.contracts2.ConidEx;
import control.MktDataChangesSet;
import control.Record;
import messages.AnnotationResult;
import orders.StandInOrders;
import ssoserver.RestWebAppSsoParamsMgr;
import stubs.server.WebAppPages;
import zenralio.activity.login.LoginTestSupport;
import zenralio.impact.contractdetails3.config.SectionDescriptor;
import zenralio.shared.web.WebAppParams;

/**
 * J40: the mono web section of the contract details ("3") shows only for a contract whose record
 * names the widgets of its page, and loads the page with them ("widgets"). A plain activity hosts
 * it, as no screen of these sections is in the app.
 */
@RunWith(RobolectricTestRunner.class)
public class ContractDetails3MonoWebappFragmentTest {
    private WebAppPages m_pages;
    private StandInOrders m_standIn;

    @Before
    public void setUp() throws Exception {
        m_standIn = new StandInOrders();
        m_pages = WebAppPages.startDefault();
        RestWebAppSsoParamsMgr.setSource(type -> RestWebAppSsoParamsMgr.onParams(
                new RestWebAppSsoParamsMgr.SsoParamsHolder(type, m_pages.baseUrl(), "token-mono", "demo")));
    }

    @After
    public void tearDown() {
        RestWebAppSsoParamsMgr.setSource(null);
        RestWebAppSsoParamsMgr.clear();
        m_standIn.stop();
    }

    @Test
    public void monoSectionLoadsTheWidgetsTheRecordNames() throws Exception {
        ContractDetails3MonoWebappFragment mono = mono(m_pages);
        Record plain = new Record(new ConidEx("265598@SMART"));
        mono.updateUiFromRecord(plain);
        assertFalse(mono.canBeVisible());

        Record record = new Record(new ConidEx("265598@SMART"));
        record.applyMarketData((AnnotationResult) new AnnotationResult().put(FieldTags.SIZE_STRING, "chart.news"), new MktDataChangesSet());
        mono.updateUiFromRecord(record);
        assertTrue(mono.canBeVisible());

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mono, "mono").commitNow();
        assertTrue(LoginTestSupport.waitFor(() -> mono.webView() != null && shadowOf(mono.webView()).getLastLoadedUrl() != null));
        String url = shadowOf(mono.webView()).getLastLoadedUrl();
        assertTrue(url, url.startsWith(m_pages.pageUrl("IMPACT_LENS") + "/mono/265598"));
        assertTrue(url, url.contains("widgets=chart.news"));
    }

    private static ContractDetails3MonoWebappFragment mono(WebAppPages pages) {
        Bundle args = new Bundle();
        args.putString(SectionDescriptor.NAME, "MONO");
        args.putParcelable(SectionDescriptor.WEB_APP_PARAMS, new WebAppParams().setConidExStr("265598@SMART").setConid(265598)
                .setBaseUrl(pages.pageUrl("IMPACT_LENS")).withPath("mono/{conid}"));
        ContractDetails3MonoWebappFragment mono = new ContractDetails3MonoWebappFragment();
        mono.setArguments(args);
        return mono;
    }
}
