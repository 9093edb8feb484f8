/*
 * Turns a reply record into one listener callback. A present, non-empty contract-id marker yields
 * onSymbol with the id; otherwise the symbols and expiries fields are split on ';' and passed to
 * onPair.
 */
package app.contracts2;

import app.brarovia.FieldTags;

import json.handler.ResponseSink;

import messages.ApiError;

import strings.StringUtils;

import utils.ExpiryData;
import utils.MessageBuilder;

public class ContractRecordHandler implements ResponseSink {

	public final PairListener contractListener;

	public ContractRecordHandler( PairListener contractListener) {
		this.contractListener = contractListener;
	}

	@Override
	public void handle(ApiError responseRecord) {

		String symbol=FieldTags.SYMBOLS.read( responseRecord.getFields());
		String expiry=FieldTags.EXPIRIES.read( responseRecord.getFields());

		final FieldTags.Marker stConId = FieldTags.CONID_MARKER;
		if( stConId.isPresent(responseRecord.getFields()) && !stConId.isEmpty( responseRecord.getFields())) {
			String conId = FieldTags.CONID.getString( responseRecord.getFields());
			contractListener.onSymbol(conId);
			// Returning here means a record carrying an id never reaches onPair.
			return;
		}

		// An empty or missing field gives null instead of a split result, so onPair may receive
		// null for either argument.
		ExpiryData symbols = StringUtils.isNotEmpty(symbol) ? MessageBuilder.split( symbol, ";") : null;
		ExpiryData expiryArray = StringUtils.isNotEmpty(expiry) ? MessageBuilder.split(expiry, ";") : null;
		contractListener.onPair( symbols, expiryArray);
	}

 }
