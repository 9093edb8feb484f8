package scanners;

/**
 * What a scanner page of the watchlist screen allows.
 */
public final class ScannerSupport {

    private ScannerSupport() {
    }

    /** A scanner page can be edited when it keeps the scan's definition. */
    public static boolean isEditable(String scannerData) {
        return scannerData != null && scannerData.trim().length() > 0;
    }
}
