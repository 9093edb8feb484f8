package app.contracts2;

import html.HtmlUtils;

import json.handler.MessageHandlerBase;

import messages.ApiError;

import org.json.JSONObject;

/**
 * Forwards each handler event to a single Callback. Plain messages and the default text both
 * arrive through onText.
 */
public class OrderCallbackAdapter extends MessageHandlerBase {

	public final Callback orderRef;

	public interface Callback {
		/**
		 * text call back
		 *
		 * @param text the text
		 */
		void onText( String text );

		/**
		 * json callback
		 *
		 * @param source  the jsonObject
		 * @param message the error
		 */
		void onJsonResult( JSONObject source, ApiError message );
	}

	public OrderCallbackAdapter( Callback ref ) {
		orderRef = ref;
	}

	@Override
	public void onMessage( String message ) {
		orderRef.onText( message );
	}

	@Override
	public void onDefault() {
		orderRef.onText( HtmlUtils.getText(HtmlUtils.DEFAULT_MESSAGE));
	}

	@Override
	public void onJson( JSONObject source, ApiError object ) {
		orderRef.onJsonResult( source, object );
	}
}
