package zenralio.shared.persistent;

/** The settings shared by every user of the device: the device settings (CalraRiaFragmentLogic). */
public final class SharedStorageManager {

	private SharedStorageManager() {
	}

	public static SharedSettings getInstance() {
		return CalraRiaFragmentLogic.INSTANCE;
	}
}
