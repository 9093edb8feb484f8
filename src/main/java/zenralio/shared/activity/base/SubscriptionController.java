package zenralio.shared.activity.base;

import rows.EditableRow;

/**
 * Contract for holding a value under a key and subscribing or releasing it by that key.
 */
public interface SubscriptionController {

	public void subscribe(Object key, Object value);


	public void unsubscribe(Object key);

	public void release(Object key, boolean removeNullEntries);

    /**
     * @return key The key the controller is operating on.
     */
    public Object getKey();

    public Object getByKey(EditableRow row);
    public Object getByName(String name);
}
