/*
 * Supplies a confirmation message and receives the user's choice or a cancellation.
 */
package zenralio.shared.activity.base;

public interface DataAvailabilityCallback {
	String getMdDialogMessage();
    void onDataAvailabilitySelected(boolean result);
    void clearStorage();
}
