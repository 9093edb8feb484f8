package app.android;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import zenralio.shared.app.BaseTwsPlatform;

import com.ibpush.service.ClickIgnoreWhilePendingListener;
import com.ibpush.service.PlatformRegistry;

/**
 * Platform service access interface.
 * 
 * Provides access to:
 * - Push notification service
 * - Application instance
 * - Platform instance
 * - Broadcast receiver registration
 */
public interface AppPlatform {

    /**
     * Gets the push notification service.
     * 
     * @return push service instance
     */
    PlatformRegistry getPushService();

    /**
     * Sets the push notification listener.
     * 
     * @param listener the listener to set
     */
    void setPushListener(ClickIgnoreWhilePendingListener listener);

    /**
     * Returns whether push notifications are enabled.
     * 
     * @return true if enabled
     */
    boolean isPushEnabled();

    /**
     * Gets the application instance.
     * 
     * @return application instance
     */
    Application getApplication();

    /** The application context (callers' short forms). */
    default android.content.Context getContext() {
        return getApplication();
    }

    default android.content.Context context() {
        return getApplication();
    }

    /**
     * Gets the platform instance.
     * 
     * @return base TWS platform instance
     */
    BaseTwsPlatform getPlatformInstance();

    /** The application context (callers' short form). */
    default android.content.Context getAppContext() {
        return getApplication();
    }

    /** The locale the app shows its texts in. */
    java.util.Locale locale();

    /**
     * Registers a broadcast receiver.
     * 
     * @param receiver  the receiver to register
     * @param filter    the intent filter
     * @param exported  whether the receiver is exported
     */
    void registerReceiver(BroadcastReceiver receiver, IntentFilter filter, boolean exported);
}
