package app.contracts2;

/**
 * Receives a name, then group details as ContractDetails.
 */
public interface GroupListener {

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
