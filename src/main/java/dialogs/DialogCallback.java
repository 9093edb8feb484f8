package dialogs;

/**
 * Gets the outcome of a PIN or fingerprint dialog. The uid tells which request a recreated dialog
 * answers.
 */
public interface DialogCallback {

    long callUid();

    /** The PIN the user entered. */
    void onPinEntered(String pin);

    /** The fingerprint was recognised. */
    void onAuthenticated();

    /** The user closed the dialog without authenticating. */
    void onAuthCancelled();
}
