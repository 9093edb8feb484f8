/*
 * Static helpers for telemetry: a single low-priority background thread runs submitted tasks, and
 * JSON builders fill in device, language, version and login-mode details. putDeviceInfo goes
 * through putInfo, which reads the current session's login mode. When there is no session or mode,
 * it falls back to the persisted live setting.
 */
package control;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import zenralio.shared.activity.login.LanguageUtil;
import zenralio.shared.app.AppContext;
import zenralio.shared.persistent.PersistentSettings;
import strings.StringUtils;
import login.LoginMode;
import trading.session.TradingUserSession;
import threads.NamedThread;
import utils.CoreApplication;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Telemetry {

    /**
     * With one thread, tasks passed to execute run one at a time in submission order.
     */
    public static final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor((r) -> newThread(r));

    public static Thread newThread(final Runnable target) {
        Thread thread = new NamedThread(target, "TelemetryManager");
        thread.setPriority(Thread.MIN_PRIORITY);
        return thread;
    }

    public static AppConfig getInstance() {
        return AppConfig.instance();
    }

    public static String getServiceName() {
        return AppType.currentApp().nameForExternalService(AppServiceType.TELEMETRY);
    }

    public static boolean isLiveMode() {
        return PersistentSettings.current.isLiveMode();
    }

    public static String getDeviceKey() {
        CoreApplication config = CoreApplication.instance();
        // The key is the service name, a colon, then the model and id joined without a separator,
        // with nulls as empty. For example, name "X", model "M1" and id "42" give "X:M142".
        return getServiceName() + ':' + StringUtils.nullToEmpty(config.getDeviceModel()) + StringUtils
                .nullToEmpty(config.getDeviceId());
    }

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    public static String getLanguage() {
        return LanguageUtil.getLanguage();
    }

    public static void putVersion(JSONObject json) throws JSONException {
        json.put("version", CoreApplication.instance().getVersion());
    }

    public static void putInfo(JSONObject json, String key, boolean includeUser) throws JSONException {
        JSONObject result = new JSONObject();
        TradingUserSession currentSession = AppContext.instance().getSession();
        LoginMode mode = currentSession != null ? currentSession.getLoginMode() : null;
        boolean modeLive = mode != null ? mode.isLive() : isLiveMode();
        // prod is 0 for live mode and 1 otherwise.
        int productionMode = modeLive ? 0 : 1;
        result.put("prod", productionMode);
        result.put("lang", getLanguage());
        result.put("device", getDeviceKey());
        result.put("platform", getServiceName());
        result.put("os", "aos");
        // The user alias is added only when includeUser is set, a session mode exists and its
        // alias is non-empty.
        if (includeUser && (mode != null)) {
            String userAlias = mode.getUserAlias();
            if (StringUtils.isNotEmpty(userAlias))
                result.put("user_alias", userAlias);
        }
        putVersion(result);
        json.put(key, result);
    }

    public static void putDeviceInfo(JSONObject json, boolean includeUser) throws JSONException {
        putInfo(json, "device_info", includeUser);
    }

    public static JSONObject buildInterruptMessage(String channelId) {
        try {
            return new JSONObject()
                    .put("a", "process_interrupt")
                    .put("c", channelId)
                    .put("reason", "WindowClose");
        } catch (Throwable t) {
            // JSONObject.put declares JSONException, which is rethrown as is without wrapping.
            throw rethrowUnchecked(t);
        }
    }

    public boolean isConnectedAndReady() {
        AppConfig config = getInstance();
        return config.isConnected() && config.isLoggedIn();
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast erases to Throwable at run time, so the original exception propagates unchanged
        // while the compiler treats it as unchecked. The RuntimeException return type lets callers
        // write throw.
        throw (T) thrown;
    }

}
