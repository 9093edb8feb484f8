package zenralio.shared.persistent;

/**
 * The live-orders column settings of the current user, kept in the user's storage. Without a
 * user the optional columns stay hidden.
 */
public final class PersistentStorage {

	public static final PersistentStorage instance = new PersistentStorage();

	private PersistentStorage() {
	}

	public boolean showOutsideRthColumn() {
		return flag("SHOW_OUTSIDE_RTH_COLUMN");
	}

	public boolean showTimeInForceColumn() {
		return flag("SHOW_TIME_IN_FORCE_COLUMN");
	}

	private static boolean flag(String key) {
		UserPersistentStorage storage = UserPersistentStorage.getInstance();
		return storage != null && storage.getPrefs().getBoolean(key, false);
	}
}
