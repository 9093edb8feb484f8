package zenralio.shared.persistent;

/**
 * Flags of the order screens kept in the current user's storage. Without a user the defaults
 * apply.
 */
public final class PersistentFlags {

	public static final PersistentFlags INSTANCE = new PersistentFlags();

	private PersistentFlags() {
	}

	/** Whether order entry shows the account's data (balances, buying power); on by default. */
	public boolean isAccountDataEnabled() {
		UserPersistentStorage storage = UserPersistentStorage.getInstance();
		return storage == null || storage.getPrefs().getBoolean("SHOW_ACCOUNT_DATA", true);
	}
}
