/*
 * Sorts a details response into three outcomes. A SUCCESS flag or a non-empty symbol, with a
 * company name present, becomes a ContractDetails passed to onDetails. The same case without a
 * company name is only logged. Anything else reports the TEXT field through onError.
 */
package app.contracts2;

import app.brarovia.FieldTags;
import json.handler.ResponseSink;
import messages.ApiError;
import strings.StringUtils;
import utils.Logger;

public class ContractDetailsHandler implements ResponseSink {
	public final GroupListener listener;
	
	public ContractDetailsHandler(GroupListener listener) {
		this.listener = listener;
	}

	@Override
	public void onMessage(ApiError m) {
		String company = FieldTags.COMPANY_NAME.get(m.getFields());
		String symbol = FieldTags.SYMBOL.get(m.getFields());
		
		if (FieldTags.SUCCESS.isSet(m.getFields()) || !StringUtils.isEmpty(symbol)) {
			if (company != null) {
				ContractDetails cd = ContractDetails.fromMessage(m);
				listener.onDetails(cd);
			} else {
				Logger.warning("can't recognize response [" + m + "]");
			}
		} else {
			listener.onError(FieldTags.TEXT.get(m.getFields()));
		}
	}
}
