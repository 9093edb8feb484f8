/*
 * On a SUCCESS message, the DATA field's JSON is parsed into a TextLineList and passed to onItem.
 * A JSON parse failure is logged and reported as onError(null). A message without SUCCESS reports
 * its TEXT field instead.
 */
package app.contracts2;

import org.json.JSONException;

import app.brarovia.FieldTags;
import json.handler.ResponseSink;
import messages.ApiError;
import utils.Logger;

public class PnlMessageHandler implements ResponseSink {
	public final ErrorListener listener;
	
	public PnlMessageHandler(ErrorListener listener) {
		this.listener = listener;
	}

	@Override
	public void onMessage(ApiError m) {
		if (FieldTags.SUCCESS.isSet(m.getFields())) {
			try {
				TextLineList lines = TextLineList.fromMessage(m);
				listener.onItem(lines);
			} catch (JSONException ex) {
				Logger.error("Pnl computation message process failed: ", ex);
				// Null tells the listener the call failed without a server text, unlike the
				// failure branch below.
				listener.onError(null);
			}
		} else {
			listener.onError(FieldTags.TEXT.get(m.getFields()));
		}
	}
}
