package zenralio.activity.login;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import app.bridge.SessionManager;
import stubs.server.TradingServer;

/** Starts the stand-in server for a test and waits for the session's background work. */
public final class LoginTestSupport {

    private LoginTestSupport() {
    }

    public static TradingServer startServer() throws Exception {
        if (zenralio.shared.persistent.PersistentSettings.instance == null) {
            zenralio.shared.persistent.PersistentSettings.init(org.robolectric.RuntimeEnvironment.getApplication());
        }
        // what TwsApp installs at start, for tests that run with a plain Application
        if (!app.android.ServiceLocator.hasServices()) {
            app.android.ServiceLocator.setServices(new app.bridge.PlatformBridge());
        }
        if (utils.AppSessionFacade.delegate == null) {
            utils.AppSessionFacade.delegate = (utils.AppSession) java.lang.reflect.Proxy.newProxyInstance(
                    utils.AppSession.class.getClassLoader(), new Class<?>[] {utils.AppSession.class},
                    (proxy, method, args) -> method.getReturnType() == boolean.class ? Boolean.FALSE : null);
        }
        TradingServer server = TradingServer.startDefault();
        server.clock = System::currentTimeMillis;
        SessionManager.instance().logout();
        return server;
    }

    /** Runs the main looper until the condition holds (the session works on its own threads). */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }
}
