package scanners;

import android.content.Context;
import android.content.Intent;

import zenralio.ui.scanner.AScannerType;

/**
 * Intents of the scanner screens.
 */
public final class ScannerIntents {

    public static final String EXTRA_SCANNER_ID = "zenralio.activity.scanner.id";
    public static final String EXTRA_SCANNER_DATA = "zenralio.activity.scanner.data";

    private ScannerIntents() {
    }

    /** Opens the stock scanner on the scan of a scanner page, to edit it. */
    public static Intent createEditIntent(Context context, String scannerId, String scannerData) {
        Intent intent = AScannerType.allowedStockScanner().intentToOpenScreen(context, null);
        intent.putExtra(EXTRA_SCANNER_ID, scannerId);
        intent.putExtra(EXTRA_SCANNER_DATA, scannerData);
        return intent;
    }
}
