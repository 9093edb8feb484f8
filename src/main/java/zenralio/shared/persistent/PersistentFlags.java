package zenralio.shared.persistent;

/**
 * Flags of the order screens kept in the current user's storage. Without a user the defaults
 * apply and changes are not kept.
 */
public final class PersistentFlags {

	public static final PersistentFlags INSTANCE = new PersistentFlags();

	private PersistentFlags() {
	}

	private static boolean get(String key, boolean defValue) {
		UserPersistentStorage storage = UserPersistentStorage.getInstance();
		return storage == null ? defValue : storage.getPrefs().getBoolean(key, defValue);
	}

	private static void put(String key, boolean value) {
		UserPersistentStorage storage = UserPersistentStorage.getInstance();
		if (storage != null) {
			storage.getPrefs().putBoolean(key, value);
		}
	}

	/** Whether order entry shows the account's data (balances, buying power); on by default. */
	public boolean isAccountDataEnabled() {
		return get("SHOW_ACCOUNT_DATA", true);
	}

	public boolean isShowAccountData() {
		return isAccountDataEnabled();
	}

	public void setShowAccountData(boolean show) {
		put("SHOW_ACCOUNT_DATA", show);
	}

	/** Simplified order screen: orders are sent with a button instead of the slide-to-submit control. */
	public boolean isSimplifiedUserInterface() {
		return get("SIMPLIFIED_USER_INTERFACE", false);
	}

	public void setSimplifiedUserInterface(boolean simplified) {
		put("SIMPLIFIED_USER_INTERFACE", simplified);
	}

	/** Whether the order's status screen follows a transmitted order; on by default. */
	public boolean isShowPostOrderScreen() {
		return get("SHOW_POST_ORDER_SCREEN", true);
	}

	public void setShowPostOrderScreen(boolean show) {
		put("SHOW_POST_ORDER_SCREEN", show);
	}

	/** Whether order entry shows the price chart. */
	public boolean isShowPriceChart() {
		return get("SHOW_PRICE_CHART", false);
	}

	public void setShowPriceChart(boolean show) {
		put("SHOW_PRICE_CHART", show);
	}

	/** The order ticket shows its ask-ibot row. */
	public boolean isShowAskIbot() {
		return get("SHOW_ASK_IBOT", true);
	}

	public void setShowAskIbot(boolean show) {
		put("SHOW_ASK_IBOT", show);
	}
}
