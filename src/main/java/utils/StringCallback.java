package utils;

import zenralio.shared.util.ContextAction;

/**
 * Receives the result text of a submitted request.
 */
public interface StringCallback<T> extends ContextAction<T>
{
	void onResult(String json);

	/** A result: goes to onSuccess. */
	default void accept(T result)
	{
		onSuccess(result);
	}

	/** The request completed: its result text goes to onResult. */
	default void onComplete(String result)
	{
		onResult(result);
	}

	/** A failure: its text goes to onResult. */
	default void reject(String errorMessage)
	{
		onResult(errorMessage);
	}
}
