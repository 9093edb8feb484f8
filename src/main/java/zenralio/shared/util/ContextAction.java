package zenralio.shared.util;

import android.content.Context;

/**
 * Something to run once a result is there: onSuccess gets the result (for an action started
 * through the read-only/read-write switch, the context to start from).
 */
public interface ContextAction<T> {
    void onSuccess(T result);

    /** Runs the action in the given context. */
    @SuppressWarnings("unchecked")
    default void execute(Context context) {
        onSuccess((T) context);
    }
}
