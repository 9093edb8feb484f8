package zenralio.shared.persistent;

/** The settings shared by every user of the device: the persistent store (null before it exists). */
public final class SharedStorageManager {

	private SharedStorageManager() {
	}

	public static SharedSettings getInstance() {
		return PersistentStore.getInstance();
	}
}
