package zenralio.shared.persistent;

/**
 * The settings shared by every user of the device: the device-wide persistent store once it
 * exists, else the device settings (CalraRiaFragmentLogic), which always exist.
 */
public final class SharedStorageManager {

	private SharedStorageManager() {
	}

	public static SharedSettings getInstance() {
		SharedSettings store = PersistentStore.getInstance();
		return store != null ? store : CalraRiaFragmentLogic.INSTANCE;
	}
}
