/*
 * Callback surface for contract replies: ReplyHandler calls one of these methods per message, and
 * only onError must be overridden, since the four reply callbacks default to doing nothing.
 */
package app.contracts;

public abstract class ContractListener {
	public void onSingleLeg(final String requestId, final String expiry, final String description, final String underlying, final String conid, final String exchange, final String currency, final String tradingClass) {
	}

	public void onContractsReply(final String requestId, final String expiry, final String legs, final String right, final LegContractsReply legContractsReply) {
	}

	public void onLegData(final String requestId, final String expiry, final String right, final String legs, final String ratios, final String listingExchange, final String expiryList, final String notice) {
	}

	public void onStatus(final String requestId, final String notice, final String status, final String statusMessage, final String statusDetails, final String statusHint) {
	}

	/**
	 * Receives the error text and numeric code when a message carries a success flag that is
	 * present and false.
	 */
	public abstract void onError(final String errorText, final int errorCode);
}
