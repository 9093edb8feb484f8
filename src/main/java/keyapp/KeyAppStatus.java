package keyapp;

import zenralio.shared.persistent.PersistentSettings;

/** Whether the key app (the device's authentication app) is set up for a user on this device. */
public enum KeyAppStatus {
    ACTIVE,
    INACTIVE;

    /** Active once a key-app user is registered in the device settings. */
    public static KeyAppStatus current() {
        PersistentSettings ps = PersistentSettings.instance;
        String user = ps != null ? ps.keyAppUser() : null;
        return user != null && !user.isEmpty() ? ACTIVE : INACTIVE;
    }

    public static boolean isActive() {
        return current() == ACTIVE;
    }
}
