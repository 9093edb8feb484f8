/*
 * Defers work for an activity until the app platform is ready. If PlatformHolder is ready at
 * construction, the platform is stored at once. Otherwise the constructor registers for the local
 * PLATFORM_READY broadcast and for lifecycle callbacks, and runWhenReady queues runnables in the
 * meantime. The receiver stores the platform and posts the queued runnables to the UI thread; the
 * destroy watcher drops them if the activity is destroyed first. Either path unregisters both
 * listeners.
 */
package zenralio.activity.base;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import zenralio.app.TwsApp;

import app.bridge.PlatformHolder;

import java.util.LinkedList;
import java.util.List;

import utils.Logger;

public class ServiceReadyWaiter {

    public ServiceReadyWaiter(final Activity activity) {
        this.activity = activity;
        if (PlatformHolder.isReady()) {
            this.platform = PlatformHolder.getInstance();
        } else { // subscribe for onPlatformReady broadcast
            Log.i("aTws", "********* Starting activity before system init done********");
            LocalBroadcastManager.getInstance(TwsApp.getInstance())
                    .registerReceiver(platformReadyReceiver
                            , new IntentFilter("zenralio.app.service.PLATFORM_READY"));
            activity.getApplication().registerActivityLifecycleCallbacks(destroyWatcher);
        }
    }

    public PlatformHolder getPlatform() {
        return platform;
    }

    /**
     * Once platform is set, the runnable runs synchronously on the caller's thread; before that it
     * is queued in order and later posted to the UI thread.
     */
    public void runWhenReady(Runnable runnableWhenReady) {
        if (platform != null) {
            runnableWhenReady.run();
        } else {
            pendingTasks.add(runnableWhenReady);
        }
    }

    /**
     * pauseRunnable and resumeRunnable are fixed instances, so pauses and resumes requested before
     * readiness replay in the order they were requested.
     */
    public void notifyPaused() {
        runWhenReady(pauseRunnable);
    }

    public void notifyResumed() {
        runWhenReady(resumeRunnable);
    }

    private final Activity activity;
    private PlatformHolder platform;
    private volatile List<Runnable> pendingTasks = new LinkedList<>();
    private final Runnable resumeRunnable = new Runnable() {
        @Override public void run() {
            platform.onActivityResumed();
        }
    };

    private final Runnable pauseRunnable = new Runnable() {
        @Override public void run() {
            platform.onActivityPaused();
        }
    };

    private final Application.ActivityLifecycleCallbacks destroyWatcher =
            new Application.ActivityLifecycleCallbacks() {
        @Override public void onActivityCreated(Activity a, Bundle b) { }
        @Override public void onActivityStarted(Activity a) { }
        @Override public void onActivityResumed(Activity a) { }
        @Override public void onActivityPaused(Activity a) { }
        @Override public void onActivityStopped(Activity a) { }
        @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
        // Lifecycle callbacks fire for every activity of the application, so only the destroy of
        // the constructor's activity is acted on.
        @Override public void onActivityDestroyed(Activity a) {
            if (a == activity) {
                a.getApplication().unregisterActivityLifecycleCallbacks(this);
                LocalBroadcastManager.getInstance(TwsApp.getInstance())
                        .unregisterReceiver(platformReadyReceiver);
                pendingTasks.clear();
            }
        }
    };

    private BroadcastReceiver platformReadyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // platform is stored before the action check, and the finally block unregisters
                // both listeners whatever the action or outcome.
                platform = PlatformHolder.getInstance();
                if ("zenralio.app.service.PLATFORM_READY".equals(intent.getAction())) {
                    // runOnUiThread runs a task at once when already on the UI thread and
                    // otherwise queues it; the list is cleared afterwards.
                    for(Runnable task: pendingTasks)
                        activity.runOnUiThread(task);
                    pendingTasks.clear();
                    Logger.log(activity.getClass().getSimpleName() + " on service ready received",
                            true);
                }
            } catch (Exception e) {
                Logger.err("Error while processing on onBind task", e);

            } finally {
                LocalBroadcastManager.getInstance(TwsApp.getInstance())
                        .unregisterReceiver(platformReadyReceiver);
                activity.getApplication().unregisterActivityLifecycleCallbacks(destroyWatcher);
            }
        }
    };


}
