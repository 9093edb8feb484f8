package app.contracts2;

import json.handler.ResponseSink;

import messages.ApiError;

/**
 * Receives a name, then group details as ContractDetails.
 */
public interface GroupListener extends ResponseSink {

	/** A contract details reply: ContractDetailsHandler reads it and calls this listener back. */
	@Override
	default void onMessage( ApiError reply) {
		new ContractDetailsHandler(this).onMessage(reply);
	}

	default void onName( String n) {
	}

	default void onGroup( ContractDetails n) {
	}

	/** The details arrived (the same as onGroup unless overridden). */
	default void onDetails( ContractDetails details) {
		onGroup(details);
	}

	/** The request failed. */
	default void onFail( String reason) {
	}

	/** The server refused the request with this text (the same as onFail). */
	default void onError( String reason) {
		onFail(reason);
	}
}
