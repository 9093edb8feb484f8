package marketdata;

/**
 * Request of the instruments of a scanner page: its listener hears when the page's scanner
 * definition is there (the page's scanner response) or why it could not be loaded.
 */
public class ScannerInstrumentsRequest {

    public interface Listener {
        void onScannerInstruments();

        void onError(String error);
    }
}
