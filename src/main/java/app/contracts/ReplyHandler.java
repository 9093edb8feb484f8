/*
 * Adapts parsed reply messages to a ContractListener, calling one callback per message. onError is
 * called when the success flag is present and false. Otherwise the first match wins: non-empty
 * contracts, then non-empty legs, then non-empty status, and finally onSingleLeg as the catch-all.
 * A missing success flag is handled like success.
 */
package app.contracts;

import app.brarovia.FieldTags;

import json.handler.RequestSink;
import json.handler.ResponseSink;

import messages.ApiError;
import messages.MessageType;

import strings.StringUtils;

public class ReplyHandler implements ResponseSink, RequestSink {
	/**
	 * Set once at construction and used for every message.
	 */
	public final ContractListener listener;

	public ReplyHandler(final ContractListener listener) {
		this.listener = listener;
	}

	@Override
	public void onMessage(final ApiError apiError) {
		final MessageType message = apiError.header();
		final FieldTags.BooleanField success = FieldTags.SUCCESS;
		// The error code is read through ERROR_CODE.get as the int that onError takes, unlike the
		// text fields.
		if (success.isPresent(message) && !success.isTrue(message))
			this.listener.onError(FieldTags.ERROR_TEXT.getString(message), FieldTags.ERROR_CODE.get(message));
		else {
			final String requestId = FieldTags.REQUEST_ID.getString(message);
			final String expiry = FieldTags.EXPIRY.getString(message);
			final String description = FieldTags.DESCRIPTION.getString(message);
			final String conid = FieldTags.CONID.getString(message);
			final String legs = FieldTags.LEGS.getString(message);
			final String right = FieldTags.RIGHT.getString(message);
			final String ratios = FieldTags.RATIOS.getString(message);
			final String listingExchange = FieldTags.LISTING_EXCHANGE.getString(message);
			final String status = FieldTags.STATUS.getString(message);
			final String statusMessage = FieldTags.STATUS_MESSAGE.getString(message);
			final String statusDetails = FieldTags.STATUS_DETAILS.getString(message);
			final String statusHint = FieldTags.STATUS_HINT.getString(message);
			final String exchange = FieldTags.EXCHANGE.getString(message);
			final String underlying = FieldTags.UNDERLYING.getString(message);
			final String currency = FieldTags.CURRENCY.getString(message);
			final String tradingClass = FieldTags.TRADING_CLASS.getString(message);
			// Built for every successful message, even when another branch is taken, because the
			// dispatch below checks for contracts first.
			final LegContractsReply legContractsReply = new LegContractsReply(apiError);
			final String expiryList = FieldTags.EXPIRY_LIST.getString(message);
			final String notice = FieldTags.NOTICE.getString(message);
			// Order matters: a reply with both contracts and legs goes to onContractsReply, and
			// one with both legs and status goes to onLegData.
			if (!legContractsReply.getContracts().isEmpty())
				this.listener.onContractsReply(requestId, expiry, legs, right, legContractsReply);
			else if (StringUtils.isNotEmpty(legs))
				this.listener.onLegData(requestId, expiry, right, legs, ratios, listingExchange, expiryList, notice);
			else if (StringUtils.isNotEmpty(status))
				this.listener.onStatus(requestId, notice, status, statusMessage, statusDetails, statusHint);
			else
				this.listener.onSingleLeg(requestId, expiry, description, underlying, conid, exchange, currency, tradingClass);
		}
	}
}
