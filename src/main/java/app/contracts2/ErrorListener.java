/*
 * Receives either a text-line list or a plain error message.
 */
package app.contracts2;

public interface ErrorListener {

	void onItem(TextLineList message);

	void onError(String message);
}
