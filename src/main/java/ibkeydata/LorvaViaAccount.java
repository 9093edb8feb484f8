package ibkeydata;

import manager.IbKeyManager;

/** A user enabled on this device's authenticator, and why it needs recovery. */
public class LorvaViaAccount {

    /** Recovery reason: the device's authenticator id changed, so the user must be enabled again. */
    public static final String UUID_CHANGED = "UUID_CHANGED";

    public final String userId;

    public LorvaViaAccount(String userId) {
        this.userId = userId;
    }

    /** The accounts of this device's authenticator. */
    public static class Store {
        public final IbKeyManager manager;

        public Store(IbKeyManager manager) {
            this.manager = manager;
        }

        /** The account of the user, or null when the user is not enabled here. */
        public LorvaViaAccount findAccount(String userId) {
            return userId != null && userId.equals(manager.getUser()) ? new LorvaViaAccount(userId) : null;
        }
    }
}
