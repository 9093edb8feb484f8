package zenralio.activity.melneno.restapiwebapp;

import androidx.test.core.app.ApplicationProvider;

import app.android.ServiceLocator;
import app.bridge.PlatformBridge;
import app.resources.AndroidResources;
import ssoserver.RestWebAppSsoParamsMgr;
import stubs.server.WebAppPages;
import zenralio.shared.persistent.PersistentSettings;

/** For the web-app screen tests: the app's services, the stand-in pages, and the session's SSO params for them. */
public final class WebAppTestSupport {

    private WebAppTestSupport() {
    }

    /** Starts the pages; the SSO params that the app asks for carry the given token. */
    public static WebAppPages start(String token) throws Exception {
        if (!ServiceLocator.hasServices()) {
            ServiceLocator.setServices(new PlatformBridge());
        }
        AndroidResources.initialize(ApplicationProvider.getApplicationContext());
        PersistentSettings.init(ApplicationProvider.getApplicationContext());
        WebAppPages pages = WebAppPages.startDefault();
        // the pages of the tests before are not this test's (pages of one class and screen share a key)
        app.bridge.SubscriptionManager.subscriptions.clear();
        RestWebAppSsoParamsMgr.clear();
        RestWebAppSsoParamsMgr.setSource(type -> RestWebAppSsoParamsMgr.onParams(
                new RestWebAppSsoParamsMgr.SsoParamsHolder(type, pages.baseUrl(), token, "demo")));
        return pages;
    }

    public static void stop() {
        RestWebAppSsoParamsMgr.setSource(null);
        RestWebAppSsoParamsMgr.clear();
    }
}
