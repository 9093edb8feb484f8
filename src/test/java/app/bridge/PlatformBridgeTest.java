/*
 * Installs a PlatformBridge into ServiceLocator and checks what the locator hands back. The
 * router's login and splash classes are those named by PlatformBridge.LOGIN and STARTUP, and the
 * login navigator's intent targets LOGIN. The current activity is the one just built, and the
 * subscription manager finds a subscription by key until it is destroyed. tearDown clears the
 * services so later tests start without them.
 */
package app.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.android.ServiceLocator;
import zenralio.activity.base.BaseActivity;
import zenralio.activity.base.NoOpSubscription;
import zenralio.shared.activity.base.BaseSubscription;

/** The service locator, backed by the app's bridge, routes the navigation API to the app's screens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PlatformBridgeTest {

    /**
     * A bare BaseActivity subclass, built so the locator has a current activity to report.
     */
    public static class ScreenActivity extends BaseActivity {
    }

    @After
    public void tearDown() {
        ServiceLocator.setServices(null);
    }

    @Test
    public void locatorRoutesScreensAndSubscriptions() throws Exception {
        ServiceLocator.setServices(new PlatformBridge());
        final ScreenActivity activity = Robolectric.buildActivity(ScreenActivity.class).setup().get();

        assertEquals(Class.forName(PlatformBridge.LOGIN), ServiceLocator.getActivityRouter().getLoginActivity());
        assertEquals(Class.forName(PlatformBridge.STARTUP), ServiceLocator.getActivityRouter().getSplashActivity());
        final Intent login = ServiceLocator.getLoginNavigator().createIntent(activity);
        assertEquals(PlatformBridge.LOGIN, login.getComponent().getClassName());
        assertSame(activity, ServiceLocator.getCurrentActivity());

        final BaseSubscription.SubscriptionKey key = new BaseSubscription.SubscriptionKey("screen", 7);
        final NoOpSubscription sub = new NoOpSubscription(key);
        // Constructing the subscription is enough to register it under its key.
        assertSame(sub, ServiceLocator.getSubscriptionManager().find(key));
        sub.destroy();
        // After destroy, the same key finds nothing.
        assertNull(ServiceLocator.getSubscriptionManager().find(key));
        assertNotNull(ServiceLocator.getPlatform());
    }
}
