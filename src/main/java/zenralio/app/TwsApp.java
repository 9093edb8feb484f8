/*
 * Application subclass that runs the app's startup sequence in onCreate, publishes itself through
 * the static instance field and owns the optional IbPushService. onCreate hands one PlatformBridge
 * to the service, event and platform registries, then sets up settings, logging, dialogs,
 * resources and background work in a fixed order. The first Throwable stops that sequence, is kept
 * in initError and is reported as a CRASH analytics event, while the finally block still publishes
 * the instance and calls super.onCreate. Binding, unbinding and receiver unregistration are
 * overridden to log failures instead of throwing, and push start or stop is posted through
 * BaseTwsPlatform.
 */
package zenralio.app;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;

import app.android.ServiceLocator;
import app.bridge.PlatformBridge;
import app.bridge.SessionManager;
import app.bridge.SsoLoginBridge;
import app.resources.AndroidPlatformLang;
import app.resources.AndroidResources;

import auth.session.AuthDialogController;

import zenralio.shared.activity.login.LanguageUtil;
import zenralio.shared.app.Analytics;
import zenralio.shared.app.BaseTwsPlatform;
import zenralio.shared.app.CrashUploadListener;
import zenralio.shared.app.OrderMessageDialog;
import zenralio.shared.app.OrderTextFormatter;
import zenralio.shared.app.PlatformStartup;
import zenralio.shared.log.LogInit;
import zenralio.shared.persistent.PersistentSettings;
import zenralio.shared.persistent.SharedPersistentStorage;
import zenralio.shared.ui.component.GuardedWebView;
import zenralio.shared.util.BaseUIUtil;
import zenralio.shared.util.ListSorter;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.ibpush.service.ClickIgnoreWhilePendingListener;
import com.ibpush.service.PushJobSchedulerService;
import com.ibpush.service.TwsPushConnectionHandler;

import control.FeatureFlags;

import core.ServiceInit;
import strings.StringUtils;

import crash.CrashReporter;

import events.EventRegistry;

import html.HtmlUtils;

import platform.AppConfig;
import platform.AppInit;
import platform.MainThread;
import platform.PlatformInit;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import push.IbPushService;

import starter.Starter;

import tasks.StartupTasks;

import utils.AppSessionFacade;
import utils.DefaultHolder;
import utils.LogManager;
import utils.Logger;

public class TwsApp extends Application {

    /**
     * Assigned at the start of onCreate and again in its finally block, so it is non-null once
     * onCreate has returned, even after a failed startup.
     */
    public static TwsApp instance;
    /**
     * Starts false and changes only through setReady; isReady reports it only when instance is
     * also set.
     */
    public boolean ready;
    /**
     * Holds the Throwable that aborted onCreate, and stays null when onCreate ran to the end
     * without throwing.
     */
    public Throwable initError;
    /**
     * Created on first need by startOrStopIbPushService when the service may start, and released
     * and set to null when it may not.
     */
    public IbPushService pushService;

    /**
     * Any Throwable from the platform bind is swallowed and returned as false, the same result as
     * a refused bind, so callers only check the boolean. Logger is used once LogManager exists;
     * before that the message goes to android.util.Log.
     */
    @Override
    public boolean bindService(final Intent service, final ServiceConnection conn, final int flags) {
        try {
            return super.bindService(service, conn, flags);
        } catch (final Throwable th) {
            if (LogManager.getInstance() != null) {
                Logger.warn("Failed to bind due to " + th.getMessage());
            } else {
                Log.e("atws", "Failed to bind due to " + th.getMessage());
            }
            return false;
        }
    }

    /**
     * The Executor overload follows the same rule: a failure becomes a logged false, not an
     * exception.
     */
    @Override
    public boolean bindService(Intent service, int flags, Executor executor, ServiceConnection conn) {
        try {
            return super.bindService(service, flags, executor, conn);
        } catch (final Throwable th) {
            if (LogManager.getInstance() != null) {
                Logger.warn("Failed to bind due to " + th.getMessage());
            } else {
                Log.e("atws", "Failed to bind due to " + th.getMessage());
            }
            return false;
        }
    }

    /**
     * Unchecked exception thrown by checkFilesDir; inside onCreate it is caught like any other
     * startup error and ends up in initError.
     */
    public static class InvalidDataStateException extends RuntimeException {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logger.debug("TwsApp.onConfigurationChanged: newConfigLocales=" + newConfig.getLocales());
        // Because the locale is saved before super and restored after it, the recorded locale is
        // applied again once the base class has processed newConfig.
        LanguageUtil.saveLocale(this);
        super.onConfigurationChanged(newConfig);
        LanguageUtil.restoreLocale(this);
    }

    /**
     * Static accessors that the posted push runnable uses to read and replace the field on the
     * given app.
     */
    public static IbPushService getPushService(TwsApp app) {
        return app.pushService;
    }

    public static void setPushService(TwsApp app, IbPushService ibPushService) {
        app.pushService = ibPushService;
    }

    /**
     * Returns false both before onCreate has published the instance and while ready is false, and
     * never throws, unlike getInstance.
     */
    public static boolean isReady() {
        return instance != null && instance.ready;
    }

    public static TwsApp getInstance() {
        // Throws NullPointerException if called before onCreate has assigned instance.
        return Objects.requireNonNull(instance);
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public final void createDefaultNotificationChannel() {
        final Resources resources = this.getResources();
        final String channelName = resources.getString(R.string.CHANNEL_DEFAULT_NAME);
        final String channelDescription = resources.getString(R.string.CHANNEL_DEFAULT_DESCRIPTION);
        // The channel id is "default" with IMPORTANCE_DEFAULT; NotificationChannel needs Android
        // 8.0 (API 26). Calling this again with the same id updates the existing channel's name
        // and description and does not add a second channel.
        final NotificationChannel channel = new NotificationChannel("default", channelName, NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription(channelDescription);
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(channel);
    }

    public final void checkFilesDir() {
        final String filesDir = this.getApplicationContext().getFilesDir().getAbsolutePath();
        // listFiles returns null when the path is not a readable directory or an I/O error occurs,
        // while an empty valid directory gives an empty array and passes. Only the null case
        // throws.
        if (null == new File(filesDir).listFiles()) {
            throw new InvalidDataStateException();
        }
    }

    public final void fetchAdIdIfNeeded() {
        if (FeatureFlags.isAdvertisingEnabled()) {
            final PersistentSettings settings = PersistentSettings.instance;
            // A fetch starts only when advertising is enabled, settings exist and isNotEmpty is
            // false for the stored id, so once an id is saved later calls do nothing.
            if (settings != null && !StringUtils.isNotEmpty(settings.getAdvertisingId())) {
                // The advertising id client blocks and must not run on the main thread, so the
                // lookup gets its own single-thread executor. Calling shutdown right after execute
                // still lets the queued task finish, and then the thread ends.
                final ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.execute(this::fetchAdvertisingId);
                executor.shutdown();
            }
        }
    }

    /**
     * Runs on the background thread started by fetchAdIdIfNeeded. A non-empty id is logged and
     * saved in PersistentSettings. A null info, an empty id or any Exception only logs a warning
     * and leaves the stored id unset, so the next fetchAdIdIfNeeded call tries again.
     */
    public final void fetchAdvertisingId() {
        try {
            final AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
            if (idInfo != null) {
                final String advertisingId = idInfo.getId();
                if (StringUtils.isNotEmpty(advertisingId)) {
                    Logger.info("ADID = " + advertisingId, true);
                    PersistentSettings.instance.setAdvertisingId(advertisingId);
                    return;
                }
            }
            Logger.warn("Failed to fetch ADID");
        } catch (Exception e) {
            Logger.warn("Failed to fetch ADID due to " + e.getMessage());
        }
    }

    public final String currentProcessName() {
        // Application.getProcessName needs API 28; onCreate compares the result with the package
        // name.
        return Application.getProcessName();
    }

    public TwsPushConnectionHandler getPushHandler() {
        // The push service is returned under its TwsPushConnectionHandler type, and is null when
        // none has been created.
        return pushService;
    }

    public void registerReceiverCompat(BroadcastReceiver receiver, IntentFilter filter, boolean justApp) {
        // From Android 13 (TIRAMISU) the exported flag must be passed. justApp true registers with
        // RECEIVER_NOT_EXPORTED, so other apps cannot reach the receiver, and false registers with
        // RECEIVER_EXPORTED. Older versions ignore justApp and use the plain overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, justApp ? RECEIVER_NOT_EXPORTED : RECEIVER_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    public void shutdownPushService() {
        if (null != pushService) {
            pushService.stop();
        }
    }

    public String getPushStatus(String action) {
        if (null != pushService) {
            return pushService.statusFor(action);
        }
        // Without a service, a fixed explanatory message is returned instead of null, so callers
        // always get text to show.
        return "No TwsPushConnectionHandler instance, probably IBPush is disabled";
    }

    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        // The platform throws IllegalArgumentException when the receiver is not registered. Here
        // any failure is logged and the method returns normally, so repeated or unbalanced
        // unregister calls do not crash.
        try {
            super.unregisterReceiver(receiver);
        } catch (Throwable tr) {
            Logger.error("Failed to unregister BroadcastReceiver of type " + receiver.getClass(), tr);
        }
    }

    @Override
    public void unbindService(ServiceConnection conn) {
        // Failures such as unbinding a connection that is not bound are logged as a warning and
        // not rethrown.
        try {
            super.unbindService(conn);
        } catch (Throwable tr) {
            Logger.warn("Failed to unbind " + conn + " due to " + tr.getMessage());
        }
    }

    @Override
    public void onCreate() {
        try {
            Log.d("aTws", "TwsApp()");
            Log.d("aTws", "TwsApp.onCreate()");
            final String processName = currentProcessName();
            final String packageName = getPackageName();
            // A process whose name differs from the package name only triggers a warning, and
            // startup continues in either case.
            if (!StringUtils.isSameName(processName, packageName)) {
                Log.w("aTws", "TwsApp() started the process with non def name=" + processName + "; packageName=" + packageName);
            }
            // Published before the initializers below run, so code they reach can already call
            // getInstance.
            instance = this;
            // This one bridge instance is shared by the service locator and the service, event and
            // platform initializers.
            PlatformBridge bridge = new PlatformBridge();
            ServiceLocator.setServices(bridge);
            ServiceInit.register(bridge);
            EventRegistry.register(bridge);
            PlatformInit.init(bridge);
            // constructed only for the side effects of its constructor
            new OrderTextFormatter();
            BaseTwsPlatform.attach(this);
            AppInit.init();
            AppConfig.load();
            PlatformStartup.init();
            StartupTasks.run();
            // Settings and shared storage are set up here. After this point the catch block can
            // read the current screen from settings, and only an earlier failure leaves it to fall
            // back.
            PersistentSettings.init(this);
            SharedPersistentStorage.init(this);
            EventRegistry.bind(PersistentSettings.instance);
            final PersistentSettings settings = PersistentSettings.instance;
            // When the simulate-crash setting is on, startup throws here on purpose. The catch
            // block then runs as for a real failure: initError is set and a CRASH event is logged.
            if (settings != null && settings.isSimulateCrash()) {
                throw new RuntimeException("Simulation of crash on init!");
            }
            LogInit.start();
            OrderMessageDialog.attach(TwsApp.this);
            AppSessionFacade.initialized = true;
            AppSessionFacade.setLoginBridge(new SsoLoginBridge());
            AppSessionFacade.setListSorter(new ListSorter());
            OrderMessageDialog.initialize();
            LanguageUtil.attach(TwsApp.this);
            BaseUIUtil.setAppPackage(false);
            AuthDialogController.initThrottle(this);
            AndroidResources.initialize(TwsApp.this);
            // A files directory that cannot be listed ends startup here with
            // InvalidDataStateException.
            checkFilesDir();
            fetchAdIdIfNeeded();
            CrashReporter.register(new CrashUploadListener());
            HtmlUtils.setLang(new AndroidPlatformLang());
            BaseTwsPlatform.start();
            GuardedWebView.setAcceptFileSchemeCookies();
            DefaultHolder.DEFAULT_IMPL.initDefault();//at this point 'instance' should be not null
            createDefaultNotificationChannel();
            MainThread.start();
            SessionManager.start();
            // Starter runs only when the IbPush feature flag is on.
            if (FeatureFlags.isIbPushEnabled()) {
                Starter.get().start();
            }
        }catch (final Throwable th) {
            this.initError = th;
            Log.e("aTws", "TwsApp.onCreate() error", th);
            final Map<String, String> eventParameters = new HashMap<>();
            final PersistentSettings settings = PersistentSettings.instance;
            // Settings are still null when the failure came before PersistentSettings.init; in
            // that case "earlycr" is passed to Analytics.methodValue as the screen.
            final String lastScreen = settings != null? settings.getCurrentScreen() : "earlycr";
            final String methodValue = Analytics.methodValue(lastScreen);
            eventParameters.put(Analytics.Param.METHOD.id(), methodValue);
            final String errorDescription = "Uncaught exception in TwsApp.onCreate(): " + th;
            eventParameters.put(Analytics.Param.ERROR.id(), errorDescription);
            Analytics.logEvent(Analytics.Event.CRASH, th, eventParameters);
        } finally {
            // the instance is published and the base initialization runs even if startup failed
            instance = this;
            super.onCreate();
        }
    }

    @Override
    public void onTerminate() {
        // The platform calls onTerminate only in emulated process environments, never on
        // production devices, so this log line rarely appears.
        Log.e("aTws", "TwsApp.onTerminate()");
        super.onTerminate();
    }

    /**
     * The work is posted through BaseTwsPlatform and not run on the caller's thread. If
     * IbPushService.tryStart allows starting, a service is created on first use, reused afterwards
     * and given the listener. Otherwise the state is logged, any existing service is released and
     * cleared, and PushJobSchedulerService is scheduled. Errors are logged and never reach the
     * caller.
     */
    public void startOrStopIbPushService(final ClickIgnoreWhilePendingListener listener) {
        BaseTwsPlatform.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (IbPushService.tryStart(TwsApp.this, true)) {
                        if (getPushService(TwsApp.this) == null) {
                            setPushService(TwsApp.this, new IbPushService(TwsApp.this));
                        }
                        getPushService(TwsApp.this).submit(listener);
                    } else {
                        final String state = IbPushService.describe(TwsApp.this);
                        Logger.info("TwsApp.startOrStopIbPushService: DID NOT START:" + state, false);
                        if (getPushService(TwsApp.this) != null) {
                            getPushService(TwsApp.this).release();
                            setPushService(TwsApp.this, null);
                        }
                        PushJobSchedulerService.schedule(TwsApp.this);
                    }
                } catch (Throwable tr) {
                    Logger.error("Failed to manage IB Push service", tr);
                }
            }
        });
    }

    public Throwable getInitError() {
        return initError;
    }

    /**
     * Lets other code record or clear the startup error after onCreate has run.
     */
    public void setInitError(Throwable initError) {
        this.initError = initError;
    }
}
