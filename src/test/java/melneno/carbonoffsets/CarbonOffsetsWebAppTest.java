package melneno.carbonoffsets;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import melneno.WebAppType;
import stubs.server.WebAppPages;
import zenralio.activity.melneno.WebDrivenFragment;
import zenralio.activity.melneno.restapiwebapp.RestWebAppFragment;
import zenralio.activity.melneno.restapiwebapp.WebAppTestSupport;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.web.WebAppParams;

/**
 * J113 carbon offsets: the page opens signed in from the links service; display rules that hide
 * the web app keep it from loading at all.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CarbonOffsetsWebAppTest {

    public static class CarbonOffsetsFragment extends RestWebAppFragment<CarbonOffsetsWebApp> {
        @Override
        public WebAppType webappType() {
            return WebAppType.RestApi_SSO;
        }

        @Override
        public CarbonOffsetsWebApp newSubscriptionInstance(BaseSubscription.SubscriptionKey key, WebAppParams params) {
            return new CarbonOffsetsWebApp(key, params, null);
        }
    }

    private WebAppPages m_pages;

    @Before
    public void setUp() throws Exception {
        m_pages = WebAppTestSupport.start("token-co2");
    }

    @After
    public void tearDown() {
        WebAppTestSupport.stop();
    }

    @Test
    public void opensThePageUnlessItsRulesHideIt() throws Exception {
        assertNull(loadedUrl(Arrays.asList("hidden")));
        String url = loadedUrl(null);
        assertNotNull(url);
        assertTrue(url, url.startsWith(m_pages.pageUrl("CARBON_OFFSETS") + "?sso_token=token-co2"));
    }

    private String loadedUrl(java.util.List<String> displayRules) throws Exception {
        WebAppParams params = new WebAppParams();
        params.setDisplayRules(displayRules);
        Bundle args = new Bundle();
        args.putParcelable(WebDrivenFragment.WEBAPP_INIT_DATA, params);
        CarbonOffsetsFragment fragment = new CarbonOffsetsFragment();
        fragment.setArguments(args);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        String url = null;
        for (int i = 0; i < 50 && url == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            url = fragment.webView() == null ? null : shadowOf(fragment.webView()).getLastLoadedUrl();
        }
        return url;
    }
}
