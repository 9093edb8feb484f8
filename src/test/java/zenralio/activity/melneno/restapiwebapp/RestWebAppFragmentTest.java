package zenralio.activity.melneno.restapiwebapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import zenralio.activity.melneno.WebDrivenFragment;
import zenralio.activity.melneno.WebDrivenSubscription;
import zenralio.app.R;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.persistent.PersistentSettings;
import zenralio.shared.web.WebAppParams;

import melneno.WebAppType;
import ssoserver.RestWebAppSsoParamsMgr;
import ssoserver.RestWebAppSsoParamsMgr.SSOTypeForWebApps;
import ssoserver.RestWebAppSsoParamsMgr.SsoParamsHolder;
import stubs.server.WebAppPages;

/**
 * The web-app host: a REST web app fragment opens its page from the stand-in web-app server
 * with the SSO parameters, a message from the page reaches the subscription's handler, and back
 * goes back inside the web app before it leaves.
 */
@RunWith(RobolectricTestRunner.class)
public class RestWebAppFragmentTest {

    /** The smallest REST web app: its page is the init data's URL, loaded with SSO. */
    public static class PageSubscription extends RestWebAppSubscription {
        public PageSubscription(BaseSubscription.SubscriptionKey key, WebAppParams initData) {
            super(key, initData);
        }

        @Override
        public RestWebAppUrlLogic createUrlLogic() {
            return new RestWebAppUrlLogic(initData, this);
        }
    }

    public static class PageFragment extends RestWebAppFragment<PageSubscription> {
        @Override
        public WebAppType webappType() {
            return WebAppType.RestApi_SSO;
        }

        @Override
        public PageSubscription newSubscriptionInstance(BaseSubscription.SubscriptionKey key, WebAppParams params) {
            return new PageSubscription(key, params);
        }
    }

    private WebAppPages m_pages;

    @Before
    public void setUp() throws Exception {
        PersistentSettings.init(ApplicationProvider.getApplicationContext());
        m_pages = WebAppPages.startDefault();
        app.bridge.SubscriptionManager.subscriptions.clear();
        // The session hands out the SSO token once logged in.
        RestWebAppSsoParamsMgr.setSource(type -> RestWebAppSsoParamsMgr.onParams(
                new SsoParamsHolder(type, m_pages.baseUrl(), "token-1", "demo")));
    }

    @After
    public void tearDown() {
        RestWebAppSsoParamsMgr.setSource(null);
        RestWebAppSsoParamsMgr.clear();
    }

    private PageFragment open(String appName) {
        ActivityController<zenralio.activity.base.PageHostActivity> controller = Robolectric.buildActivity(zenralio.activity.base.PageHostActivity.class).setup();
        PageFragment fragment = new PageFragment();
        Bundle args = new Bundle();
        args.putParcelable(WebDrivenFragment.WEBAPP_INIT_DATA, new WebAppParams().setBaseUrl(m_pages.pageUrl(appName)).setTitle(appName));
        fragment.setArguments(args);
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    @Test
    public void opensPageWithSsoAndHandlesPageMessagesAndBack() {
        PageFragment fragment = open("DISCLOSURES");
        WebView webView = fragment.webView();

        // The page URL of the stand-in server, with the SSO token and user.
        String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith(m_pages.pageUrl("DISCLOSURES") + "?"));
        assertTrue(url, url.contains("sso_token=token-1"));
        assertTrue(url, url.contains("user=demo"));
        // From here on the WebView finishes every page it is asked to load.
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks();

        // The page asks for number input: the keypad shows and the value reaches the subscription.
        PageSubscription subscription = fragment.subscription();
        WebDrivenSubscription.JsBridge bridge = (WebDrivenSubscription.JsBridge) subscription.createJsBridge();
        bridge.sendJSON("{\"action\":\"user_input_on\",\"data\":{\"text\":\"12\"}}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("12", subscription.userInputValue);
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.web_keyboard).getVisibility());

        // The page opens a second page; back returns to the first one, then leaves the web app.
        bridge.sendJSON("{\"action\":\"open_url\",\"data\":{\"url\":\"" + m_pages.pageUrl("DISCLOSURES") + "/more\"}}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(m_pages.pageUrl("DISCLOSURES") + "/more", shadowOf(webView).getLastLoadedUrl());
        assertTrue(fragment.pageLoaded());
        shadowOf(webView).setCanGoBack(true);
        assertTrue(fragment.onBackPressed());
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        // Back on the first page: the web app does not take it, so the host may close.
        shadowOf(webView).setCanGoBack(false);
        assertFalse(fragment.onBackPressed());
    }

    @Test
    public void ssoFailureShowsTheErrorInsteadOfThePage() {
        RestWebAppSsoParamsMgr.setSource(type -> RestWebAppSsoParamsMgr.onError(type, "session expired",
                RestWebAppSsoParamsMgr.ISsoParametersListener.ErrorCode.NOT_LOGGED_IN));
        PageFragment fragment = open("MARKETS");

        assertEquals(null, shadowOf(fragment.webView()).getLastLoadedUrl());
        assertEquals("session expired", fragment.loadingText().getText().toString());
        assertEquals(null, RestWebAppSsoParamsMgr.storedParams(SSOTypeForWebApps.REUTERS2));
    }
}
