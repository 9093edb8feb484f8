package zenralio.activity.base;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import zenralio.shared.activity.base.ActivityBaseHolder;
import zenralio.shared.activity.base.BaseSubscription;

/**
 * Lifecycle logic of a fragment screen (a {@link BaseActivityCallbacks}): binds the screen's
 * subscription to the host activity while the screen is resumed, unbinds it on pause, and ends it
 * when the screen goes away for good (not when the activity is only recreated).
 */
public class ActivityHelper implements Refreshable {
    private static final String TAG = "ActivityHelper";
    private static Handler s_mainHandler;

  /** The main-thread handler, made on first use. */
  private static synchronized Handler mainHandler() {
    if (s_mainHandler == null) {
      s_mainHandler = new Handler(Looper.getMainLooper());
    }
    return s_mainHandler;
  }

    private final BaseActivityCallbacks m_callbacks;
    private boolean m_resumed;
    private boolean m_setupDone;

    public ActivityHelper(BaseActivityCallbacks callbacks) {
        m_callbacks = callbacks;
    }

    private ActivityBaseHolder holder() {
        final BaseSubscription sub = m_callbacks.getSubscription();
        return sub instanceof ActivityBaseHolder ? (ActivityBaseHolder) sub : null;
    }

    public BaseActivityCallbacks callbacks() {
        return m_callbacks;
    }

    public Fragment fragment() {
        return m_callbacks.getFragment();
    }

    /** Whether the helper drives the subscription; subclasses for dialogs may force it on. */
    public boolean isEnabled() {
        return true;
    }

    // ------------------------------------------------------------ activity access

    /** The host activity while it can be used (neither finishing nor destroyed), else null. */
    public FragmentActivity getHostActivity() {
        return activityIfSafe(fragment());
    }

    public FragmentActivity currentActivity() {
        return getHostActivity();
    }

    public FragmentActivity getActivity() {
        return getHostActivity();
    }

    public static FragmentActivity activityIfSafe(Fragment fragment) {
        final FragmentActivity a = fragment != null ? fragment.getActivity() : null;
        return a != null && !a.isFinishing() && !a.isDestroyed() ? a : null;
    }

    public static FragmentActivity getActivityIfSafe(Fragment fragment) {
        return activityIfSafe(fragment);
    }

    /** A fragment manager whose state is not saved may still run transactions. */
    public static boolean isStateSafe(FragmentManager manager) {
        return manager != null && !manager.isStateSaved() && !manager.isDestroyed();
    }

    public static boolean canShowDialog(FragmentManager manager) {
        return isStateSafe(manager);
    }

    /** Runs the task on the UI thread while the host activity is usable; false otherwise. */
    public boolean dispatch(Runnable task) {
        final Activity a = getHostActivity();
        if (a == null) {
            return false;
        }
        a.runOnUiThread(task);
        return true;
    }

    public static void log(Object screen, String state) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, screen + " " + state);
        }
    }

    /** Opens the assistant ("Ask IBot") screen through the app's router. */
    public static void showAskIbot(Context context) {
        Log.i(TAG, "showAskIbot");
        android.content.Intent intent = new android.content.Intent(context, zenralio.activity.velvatia.VelvaTiaActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    // ------------------------------------------------------------ setup

    public void setupInitial() {
    }

    public void setupDeferred() {
    }

    // ------------------------------------------------------------ lifecycle

    public void onAttach() {
        if (!m_setupDone) {
            m_setupDone = true;
            setupInitial();
        }
    }

    /** The screen's subscription exists: tell a holder its host was created. */
    public void onCreate() {
        final ActivityBaseHolder h = holder();
        if (h != null) {
            h.onHostCreated(m_callbacks);
        }
    }

    public void onResume() {
        m_resumed = true;
        if (!isEnabled()) {
            return;
        }
        final FragmentActivity activity = getHostActivity();
        final BaseSubscription sub = m_callbacks.getSubscription();
        if (activity != null && sub != null && sub != BaseSubscription.EMPTY) {
            sub.bind(m_callbacks);
            if (sub instanceof ActivityBaseHolder) {
                ((ActivityBaseHolder) sub).onHostStarted();
                ((ActivityBaseHolder) sub).hostResumed(activity);
                ((ActivityBaseHolder) sub).onVisibilityChanged(true);
            }
        }
        setupDeferred();
    }

    public void onPause() {
        m_resumed = false;
        final BaseSubscription sub = m_callbacks.getSubscription();
        if (sub != null && sub.host() == m_callbacks) {
            if (sub instanceof ActivityBaseHolder) {
                ((ActivityBaseHolder) sub).hostPaused(sub.activity());
            }
            sub.unbind(m_callbacks);
        }
    }

    public void onStop() {
        final ActivityBaseHolder h = holder();
        if (h != null) {
            h.onHostStopped();
            h.onVisibilityChanged(false);
        }
    }

    public void onSaveInstanceState() {
    }

    public void onDestroyView() {
    }

    public void onDetach() {
    }

    /**
     * The subscription ends with its screen, unless the activity is only being recreated (its
     * fragments come back and find the subscription by key).
     */
    public void onDestroy() {
        final Fragment f = fragment();
        final Activity a = f != null ? f.getActivity() : null;
        final boolean recreating = a != null && a.isChangingConfigurations();
        final BaseSubscription sub = m_callbacks.getSubscription();
        if (sub instanceof ActivityBaseHolder) {
            ((ActivityBaseHolder) sub).onHostDestroyed(m_callbacks);
        }
        if (sub != null && sub != BaseSubscription.EMPTY && !recreating) {
            sub.onFragmentDestroyed(m_callbacks);
        }
    }

    public boolean isResumed() {
        return m_resumed;
    }

    // short forms used by dialog fragments
    public void attachLogic() { onAttach(); }
    public void resumeLogic() { onResume(); }
    public void pauseLogic() { onPause(); }
    public void stopLogic() { onStop(); }
    public void saveLogicState() { onSaveInstanceState(); }
    public void detachLogic() { onDetach(); }
    public void resume() { onResume(); }
    public void pause() { onPause(); }
    public void stop() { onStop(); }
    public void saveState() { onSaveInstanceState(); }
    public void detach() { onDetach(); }

    /** Asks the screen's subscription to refresh its data. */
    @Override
    public void refresh() {
        final BaseSubscription sub = m_callbacks.getSubscription();
        if (sub != null && sub.isSubscribed()) {
            sub.resubscribe();
        }
    }

    public static void post(Runnable r) {
        mainHandler().post(r);
    }
}
