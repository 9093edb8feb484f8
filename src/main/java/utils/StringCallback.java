package utils;

import zenralio.shared.util.ContextAction;

/**
 * Receives the result text of a submitted request.
 */
public interface StringCallback<T> extends ContextAction<T>
{
	/** The result text (or a failure's text): goes to fail unless overridden. */
	default void onResult(String json)
	{
		fail(json);
	}

	/** A result object: goes to done unless overridden. */
	@Override
	default void onSuccess(T result)
	{
		done(result);
	}

	/** A failure and its reason (for callers that tell failures from results). */
	default void fail(String reason)
	{
	}

	/** A failure and its reason: goes to fail unless overridden. */
	default void onFailure(String reason)
	{
		fail(reason);
	}

	/** A result (for callers that tell failures from results). */
	default void done(Object result)
	{
	}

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

	/** A failure and its reason: goes to fail unless overridden. */
	default void onError(String reason)
	{
		fail(reason);
	}

	/** A result object (not a text): goes to onSuccess unless overridden. */
	@SuppressWarnings("unchecked")
	default void onResult(Object result)
	{
		onSuccess((T) result);
	}

	/** A failure: its text goes to onResult. */
	default void reject(String errorMessage)
	{
		onResult(errorMessage);
	}
}
