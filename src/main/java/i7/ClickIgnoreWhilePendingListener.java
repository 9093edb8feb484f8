package i7;

import zenralio.shared.gcm.GcmAvailability;

/**
 * Listener of the push (GCM) status provider: told each time push availability changes.
 */
public interface ClickIgnoreWhilePendingListener {
    void onGcmAvailability(GcmAvailability availability);
}
