package zenralio.shared.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import app.bridge.PlatformHolder;

import zenralio.shared.persistent.PersistentSettings;

/**
 * The running platform: the main-thread handler that code posts work to, whether the app is in
 * the background, the platform context chosen by the launcher, and whether this start is a first
 * install, an upgrade or a plain restart.
 */
public class BaseTwsPlatform {

    /** Which host the platform serves; set by the launcher screen once the app is up. */
    public enum PlatformContext {
        TwsApp
    }

    public enum UpgradeState {
        NEW_USER("new_user"),
        UPGRADE("upgrade"),
        SAME_VERSION("same");

        private final String m_codeName;

        UpgradeState(String codeName) {
            m_codeName = codeName;
        }

        public String codeName() {
            return m_codeName;
        }

        public static boolean isNewUser() {
            return getUpgradeState() == NEW_USER;
        }
    }

    static final String PREFS_NAME = "platform";
    static final String KEY_VERSION_CODE = "version_code";

    private static BaseTwsPlatform s_instance;
    private static final Handler s_handler = new Handler(Looper.getMainLooper());
    private static final List<Runnable> s_platformReadyTasks = new ArrayList<>();
    private static volatile PlatformContext s_platformContext;
    private static UpgradeState s_upgradeState = UpgradeState.SAME_VERSION;

    private final Application m_application;
    private int m_startedActivities;
    private boolean m_started;

    protected BaseTwsPlatform(Application application) {
        m_application = application;
    }

    public static void attach(Application application) {
        final BaseTwsPlatform platform = new BaseTwsPlatform(application);
        application.registerActivityLifecycleCallbacks(platform.m_lifecycle);
        // the activity in front, of any kind (the login screen too)
        app.android.ActivityTracker.register(application);
        s_instance = platform;
    }

    /** Works out the upgrade state by comparing the installed version with the one stored last. */
    public static void start() {
        final BaseTwsPlatform platform = s_instance;
        if (platform == null) {
            throw new IllegalStateException("BaseTwsPlatform.start() before attach()");
        }
        final Context context = platform.m_application;
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        long current;
        try {
            current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            current = 0;
        }
        if (!prefs.contains(KEY_VERSION_CODE)) {
            s_upgradeState = UpgradeState.NEW_USER;
        } else if (prefs.getLong(KEY_VERSION_CODE, current) != current) {
            s_upgradeState = UpgradeState.UPGRADE;
        } else {
            s_upgradeState = UpgradeState.SAME_VERSION;
        }
        prefs.edit().putLong(KEY_VERSION_CODE, current).apply();
        // the feature-intro store acts on this once and clears it
        if (s_upgradeState != UpgradeState.SAME_VERSION && PersistentSettings.instance != null) {
            PersistentSettings.instance.setLastUpgradeState(s_upgradeState.codeName());
        }
        platform.m_started = true;
    }

    public static BaseTwsPlatform getInstance() {
        return s_instance;
    }

    public Application application() {
        return m_application;
    }

    public boolean isStarted() {
        return m_started;
    }

    public static UpgradeState getUpgradeState() {
        return s_upgradeState;
    }

    public static UpgradeState upgradeState() {
        return s_upgradeState;
    }

    // ---- platform context ----

    /**
     * Sets the platform context once the platform is initialized: the screens waiting for the
     * platform are told (PLATFORM_READY broadcast) and the tasks given to whenPlatformReady run.
     */
    public static void setPlatformContext(PlatformContext context) {
        final List<Runnable> tasks;
        synchronized (s_platformReadyTasks) {
            s_platformContext = context;
            tasks = new ArrayList<>(s_platformReadyTasks);
            s_platformReadyTasks.clear();
        }
        final BaseTwsPlatform platform = s_instance;
        if (platform != null) {
            PlatformHolder.markReady(platform.m_application);
        }
        for (Runnable task : tasks) {
            runOnUiThread(task);
        }
    }

    public static PlatformContext platformContext() {
        return s_platformContext;
    }

    /** Runs the task on the UI thread once a platform context is set (at once if it already is). */
    public static void whenPlatformReady(Runnable task) {
        synchronized (s_platformReadyTasks) {
            if (s_platformContext == null) {
                s_platformReadyTasks.add(task);
                return;
            }
        }
        runOnUiThread(task);
    }

    // ---- features ----

    /** Whether the A/B feature with this key is on for the user. */
    public static boolean isFeatureEnabled(String featureKey) {
        return AbFeaturesManager.instance.isEnabled(featureKey);
    }

    // ---- background state ----

    /** True while no activity of the app is started, i.e. the app is in the background. */
    public static boolean isInBackground() {
        final BaseTwsPlatform platform = s_instance;
        return platform == null || platform.m_startedActivities <= 0;
    }

    // ---- main thread ----

    private static boolean onMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void post(Runnable task) {
        s_handler.post(task);
    }

    public static void postDelayed(Runnable task, long delayMs) {
        s_handler.postDelayed(task, delayMs);
    }

    public static void runDelayed(Runnable task, long delayMs) {
        s_handler.postDelayed(task, delayMs);
    }

    public static void removeCallbacks(Runnable task) {
        s_handler.removeCallbacks(task);
    }

    public static void invokeLater(Runnable task) {
        s_handler.post(task);
    }

    /** Runs the task now when on the main thread, otherwise posts it there. */
    public static void runOnUiThread(Runnable task) {
        if (onMainThread()) {
            task.run();
        } else {
            s_handler.post(task);
        }
    }

    public static void runOnMainThread(Runnable task) {
        runOnUiThread(task);
    }

    public static void runOnUi(Runnable task) {
        runOnUiThread(task);
    }

    private final Application.ActivityLifecycleCallbacks m_lifecycle = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            m_startedActivities++;
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            m_startedActivities--;
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };
}
