package zenralio.shared.persistent;

import zenralio.shared.app.SslSupport;
import zenralio.shared.ui.ScrollableController;

import java.util.Map;

/**
 * Persistence entry point. It adds key/value strings, flags, session data, SSL status, data
 * availability and three token storages to the StateHolder lifecycle.
 */
public interface PersistenceManager extends StateHolder {


	DataAvailabilityItem getDataAvailability(String secType, String code);

	TokenStorage getAuthTokenStorage();

	void storeSslStatus(long timestamp, String account, SslSupport.State wpv);

	void setLastUser(String lastUser);

	void setFlags(int flags);

	void flush();

	boolean hasPair(String key, String value);

	void clearCache();

	ScrollableController.ScrollState getScrollState();

	void setScrollState(ScrollableController.ScrollState state);

	boolean isEnabled();
	SslStatusStore.SslStatus getSslStatus(String account);

	SessionContext getSessionContext();

	String getLastUser();

	/** The watchlists saved on this device outside any user's settings (those of a user not logged in). */
	java.util.List getWatchlists();

	boolean hasKey(String key);

	void reset();

	int getFlags();

	String getString(String key);

	boolean isStored(String key);

	void refresh();

	void removeKey(String key);

	String getSessionData();

	void clearSession();

	void putString(String key, String value);

	void removeItem(String user);

	TokenStorage getSessionTokenStorage();

	TokenStorage getTokenStorage();

	void commit();

	void putFlag(String key, String sub, boolean theOne);

	Map getValues();

	void putAll(Map newValues);

	/** A banner the user closed stays closed; its id is kept as a stored key. */
	default boolean isBannerClosed(String bannerId) {
		return "1".equals(getString("CLOSED_BANNER_" + bannerId));
	}

	/** Whether the user chose not to see the dialog of this id again. */
	default boolean isTabletLayout(String dialogId) {
		return "1".equals(getString("SUPPRESSED_DIALOG_" + dialogId));
	}

	/** Remembers that the dialog of this id is not to be shown again. */
	default void suppressDialog(String dialogId) {
		putString("SUPPRESSED_DIALOG_" + dialogId, "1");
	}

	default void closeBanner(String bannerId) {
		putString("CLOSED_BANNER_" + bannerId, "1");
	}

	void addDataAvailability(String exchange, String productId, boolean allowed);

	/** Forgets the token of the read-only access. */
	default void clearReadOnlyToken() {
		TokenStorage s = getAuthTokenStorage();
		if (s != null) {
			s.clearToken();
		}
	}

	/** The stored trusted-session token. */
	default TokenStorage tstStorage() {
		return getSessionTokenStorage();
	}

	/** Records whether the product's live data is allowed on the exchange. */
	default void setDataAvailability(String exchange, String productId, boolean allowed) {
		addDataAvailability(exchange, productId, allowed);
	}
}
