/*
 * Builds outgoing contract-lookup messages as AnnotationResult objects tagged "C" with request
 * kind "I". Every factory method funnels into create. create always writes the request ID and
 * symbol, and adds each other field only when it has a value, so callers pass null for anything to
 * be left out. The narrower factories fix which optional fields are in play: a bare request, one
 * leg side with expiry, right and strikes, a filtered request, or an exchange with lower and upper
 * bounds.
 */
package app.contracts;

import app.contracts2.OptionRight;
import app.contracts2.SecurityType;
import app.brarovia.FieldTags;

import marketdata.MarketDataMode;

import messages.AnnotationResult;

import utils.ItemList;
import utils.Logger;

import strings.StringUtils;

public class ContractRequest extends AnnotationResult {

	public ContractRequest() {
		super("C");
		this.addField(FieldTags.REQUEST_KIND.of("I"));
	}

	public static ContractRequest create(final String requestId, final String symbol, final String secType, final MarketDataMode mode, final Boolean snapshot, final String expiry, final String right, final String strikes, final String exchange, final String filterType, final String filterValue, final String lowerBound, final String upperBound) {
		final ContractRequest contractRequest = new ContractRequest();
		contractRequest.initialize();
		contractRequest.addField(FieldTags.REQUEST_ID.of(requestId));
		contractRequest.addField(FieldTags.SYMBOL.of(symbol));
		if (StringUtils.isNotEmpty(secType))
			contractRequest.addField(FieldTags.SEC_TYPE.of(secType));
		// The data mode is written as its code, and only when MarketDataMode.isValid accepts the
		// mode.
		if (MarketDataMode.isValid(mode))
			contractRequest.addField(FieldTags.DATA_MODE.of(MarketDataMode.code(mode)));
		// A null snapshot leaves the flag out; otherwise true is sent as 1 and false as 0.
		if (snapshot != null)
			contractRequest.addField(FieldTags.SNAPSHOT_FLAG.of(snapshot.booleanValue() ? 1 : 0));
		if (StringUtils.isNotEmpty(expiry))
			contractRequest.addField(FieldTags.EXPIRY.of(expiry));
		if (StringUtils.isNotEmpty(right))
			contractRequest.addField(FieldTags.RIGHT.of(right));
		if (StringUtils.isNotEmpty(strikes))
			contractRequest.addField(FieldTags.STRIKE.of(strikes));
		if (StringUtils.isNotEmpty(exchange))
			contractRequest.addField(FieldTags.EXCHANGE.of(exchange));
		// "All" is handled like no filter: a filterType of "All" adds no FILTER_TYPE field, while
		// filterValue is still checked on its own.
		if (StringUtils.isNotEmpty(filterType) && !"All".equals(filterType))
			contractRequest.addField(FieldTags.FILTER_TYPE.of(filterType));
		if (StringUtils.isNotEmpty(filterValue))
			contractRequest.addField(FieldTags.FILTER_VALUE.of(filterValue));
		if (StringUtils.isNotEmpty(lowerBound))
			contractRequest.addField(FieldTags.LOWER_BOUND.of(lowerBound));
		if (StringUtils.isNotEmpty(upperBound))
			contractRequest.addField(FieldTags.UPPER_BOUND.of(upperBound));
		return contractRequest;
	}

	public static ContractRequest createBasic(final String requestId, final MarketDataMode mode) {
		// Passes null for the symbol and for every optional argument, so of the optional fields
		// only the data mode can be added.
		return create(requestId, null, null, mode, null, null, null, null, null, null, null, null, null);
	}

	public static ContractRequest createFromSide(final String requestId, final String symbol, final String secType, final MarketDataMode mode, final Boolean snapshot, final String expiry, final OptionRight optionRight, final ItemList strikeList) {
		String legRatios = null;
		String legExchanges = null;
		String label = null;
		// stocks are requested without expiry, right and strikes
		if (!SecurityType.STOCK.matchesCode(secType)) {
			legRatios = expiry;
			if (optionRight != null)
				label = optionRight.getLabel();
			// Strikes are joined into one comma-separated string for the STRIKE field, the expiry
			// goes to EXPIRY and the right's label to RIGHT; a null optionRight leaves RIGHT out.
			legExchanges = Logger.join(strikeList, ",");
		}
		return create(requestId, symbol, secType, mode, snapshot, legRatios, label, legExchanges, null, null, null, null, null);
	}

	public static ContractRequest createWithQuantity(final String requestId, final String symbol, final String secType, final String expiry, final MarketDataMode mode, final Boolean snapshot, final String filterType, final String filterValue) {
		// Sends expiry and filter fields; a filterType of "All" is still dropped by create.
		return create(requestId, symbol, secType, mode, snapshot, expiry, null, null, null, filterType, filterValue, null, null);
	}

	public static ContractRequest createWithTicks(final String requestId, final String symbol, final String secType, final MarketDataMode mode, final Boolean snapshot, final String exchange, final String lowerBound, final String upperBound) {
		// Sends the exchange plus lower and upper bounds, with no expiry, right, strikes or
		// filter.
		return create(requestId, symbol, secType, mode, snapshot, null, null, null, exchange, null, null, lowerBound, upperBound);
	}

}
