package zenralio.shared.activity.orders;

import java.util.Map;

public interface OrderEntryCallbacks {
	public void onClear();

	public void onRefresh();

	/**
	 * By default a message just sets the message state.
	 */
	default void showMessage(String message) {
		setMessageState(message);
	}

	public void setMessageState(String message);

	public void onOrderUpdate(Map orderVardiff, Long placedId,
			Long orderId, String restrictKey, String subtitle);
}
