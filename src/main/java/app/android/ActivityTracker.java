/*
 * Keeps a weak reference to the most recently resumed activity, so the tracker never keeps a
 * destroyed activity alive. register() must be called once with the application before
 * getCurrentActivity() returns anything.
 */
package app.android;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Knows the activity in front: register() follows the application's activity lifecycle.
 */
public final class ActivityTracker {

    /**
     * Volatile, so a reference swapped on the main thread is visible to other threads; replaced,
     * never mutated.
     */
    public static volatile WeakReference<Activity> current = new WeakReference<>(null);

    private ActivityTracker() {
    }

    public static Activity getCurrentActivity() {
        // Null before any resume, after the activity is destroyed, or after it has been collected.
        return current.get();
    }

    public static void register(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity a, Bundle b) { }
            @Override public void onActivityStarted(Activity a) { }
            @Override public void onActivityResumed(Activity a) { current = new WeakReference<>(a); }
            @Override public void onActivityPaused(Activity a) { }
            @Override public void onActivityStopped(Activity a) { }
            @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            @Override
            public void onActivityDestroyed(Activity a) {
                // Cleared only when the destroyed activity is still the one held, so a newer
                // resumed activity stays.
                if (current.get() == a) {
                    current = new WeakReference<>(null);
                }
            }
        });
    }
}
