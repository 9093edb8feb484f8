package messaging;

import i7.ClickIgnoreWhilePendingListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import zenralio.shared.gcm.GcmAvailability;

/**
 * Holds the last known push (GCM) availability of this device and tells listeners when it changes.
 * Until the push registration reports otherwise, push counts as available.
 */
public final class GcmStatusProvider {
    private static final List<ClickIgnoreWhilePendingListener> s_listeners = new CopyOnWriteArrayList<>();
    private static volatile GcmAvailability s_availability = GcmAvailability.AVAILABLE;

    private GcmStatusProvider() {
    }

    public static GcmAvailability currentAvailability() {
        return s_availability;
    }

    public static void addListener(ClickIgnoreWhilePendingListener listener) {
        if (listener != null && !s_listeners.contains(listener)) {
            s_listeners.add(listener);
        }
    }

    public static void removeListener(ClickIgnoreWhilePendingListener listener) {
        s_listeners.remove(listener);
    }

    /** Called by the push registration with the new status; listeners are told on the caller's thread. */
    public static void update(GcmAvailability availability) {
        s_availability = availability != null ? availability : GcmAvailability.AVAILABLE;
        for (ClickIgnoreWhilePendingListener listener : s_listeners) {
            listener.onGcmAvailability(s_availability);
        }
    }
}
