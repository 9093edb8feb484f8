/*
 * Receives status text and reports whether it is ready.
 */
package app.contracts2;

public interface StatusListener {

	void onStatus( String n);

	boolean isReady();
}
