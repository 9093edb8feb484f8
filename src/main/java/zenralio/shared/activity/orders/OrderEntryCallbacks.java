package zenralio.shared.activity.orders;

import java.util.Map;

public interface OrderEntryCallbacks {
	/**
	 * Hears an entry field's new value after the user changed it; it is also what the field is
	 * built with (its descriptor).
	 */
	interface ChangeListener extends ClickIgnoreWhilePendingListener.ValueChangeListener, BaseOrderField.FieldDescriptor {
	}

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
