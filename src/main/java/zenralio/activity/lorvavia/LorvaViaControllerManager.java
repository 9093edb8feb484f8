package zenralio.activity.lorvavia;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import manager.IbKeyManager;

/**
 * The managers the device-authenticator screens share, one a key; a screen that comes back after
 * a recreation finds its manager (and what the manager is doing) again.
 */
public class LorvaViaControllerManager {

    public static final LorvaViaControllerManager INSTANCE = new LorvaViaControllerManager();

    /** The device authenticator. */
    public static final String IB_KEY = "lorvavia.ibkey";

    public final Map<String, Object> managers = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T getOrCreate(String key) {
        return (T) managers.computeIfAbsent(key, LorvaViaControllerManager::create);
    }

    /** Drops the manager of the key, when it is still the given one. */
    public void remove(String key, Object manager) {
        if (manager == null) {
            managers.remove(key);
        } else {
            managers.remove(key, manager);
        }
    }

    public static Object create(String key) {
        if (IB_KEY.equals(key)) {
            return new IbKeyManager();
        }
        throw new IllegalArgumentException("no manager for " + key);
    }

    /** The controller of a recovery start screen for the reason. */
    public static zenralio.activity.lorvavia.enableuser.LorvaViaRecoveryController createRecoveryController(String reason,
            android.os.Bundle savedInstanceState, LorvaViaHostFragment hostFragment, int containerViewId, android.os.Bundle args) {
        if (ibkeydata.LorvaViaAccount.UUID_CHANGED.equals(reason)) {
            return new app.lorvavia.uuid.UuidChangedController(savedInstanceState, hostFragment, containerViewId, args);
        }
        throw new IllegalArgumentException("no recovery for " + reason);
    }
}
