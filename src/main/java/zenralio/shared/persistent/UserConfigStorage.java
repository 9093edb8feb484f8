package zenralio.shared.persistent;

import android.content.Context;

import java.util.Map;
import java.util.function.Predicate;

/**
 * A user's settings file opened by its name (UserPersistentStorage.getConfigName), used to move
 * settings from one user's file to another's.
 */
public class UserConfigStorage extends PrefStore {

	public UserConfigStorage(String name, Context context) {
		super(name, context);
	}

	public boolean isEmpty() {
		return getKeys().isEmpty();
	}

	/** Copies the source's values whose key the filter accepts (every key when it is null). */
	public void copyFrom(UserConfigStorage source, Predicate<String> filter) {
		for (Map.Entry<String, ?> entry : source.getAll().entrySet()) {
			String key = entry.getKey();
			Object value = entry.getValue();
			if (filter != null && !filter.test(key)) {
				continue;
			}
			if (value instanceof Boolean) {
				putBoolean(key, (Boolean) value);
			} else if (value instanceof Integer) {
				putInt(key, (Integer) value);
			} else if (value instanceof Long) {
				putLong(key, (Long) value);
			} else if (value instanceof Float) {
				putFloat(key, (Float) value);
			} else if (value instanceof String) {
				putString(key, (String) value);
			}
		}
	}
}
