package zenralio.ui.scanner;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import control.AppConfig;

import utils.TwsScannerType;

import zenralio.activity.ccpcloud.WatchlistLibraryWebAppActivity;
import zenralio.activity.ccpcloud.WatchlistLibraryWebAppSubscription;
import zenralio.activity.scanners.ScannerFiltersActivity;
import zenralio.app.R;

/**
 * The scanner screens the app opens from its menus: the classic stock scanner, the screener and
 * the cloud scanner library. Each says whether the watchlist menu offers it and how to open it.
 */
public enum AScannerType {
    STOCK_SCANNER(R.string.SCANNER, "zenralio.activity.scanners.ScannerFiltersActivity", false),
    SCREENER(R.string.STANDARD_SCREENER, "zenralio.activity.screenersv2.ScreenerActivity", true),
    CCP_SCANNER(R.string.SCANNER, "zenralio.activity.ccpcloud.WatchlistLibraryWebAppActivity", false);

    private final int m_title;
    private final String m_screen;
    private final boolean m_newLabel;

    AScannerType(int title, String screen, boolean newLabel) {
        m_title = title;
        m_screen = screen;
        m_newLabel = newLabel;
    }

    /** The stock scanner this session may use (see TwsScannerType). */
    public static AScannerType allowedStockScanner() {
        return TwsScannerType.allowedStockScanner() == TwsScannerType.SCREENER ? SCREENER : STOCK_SCANNER;
    }

    /** The scanner of other instruments: the cloud scanner library. */
    public static AScannerType allowedScanner() {
        return CCP_SCANNER;
    }

    /** Whether the watchlist menu offers this scanner (the cloud library only when allowed). */
    public boolean showInQuotesContextMenu() {
        return this != CCP_SCANNER || AppConfig.instance().features().cloudWatchlistsAllowed();
    }

    public boolean showNewLabel() {
        return m_newLabel;
    }

    /** The title of the menu item that opens a new scan. */
    public int titleNew() {
        return m_title;
    }

    public int menuItemDrawable() {
        return R.drawable.ic_scanner;
    }

    /** The intent of the scanner's screen, with the extras given (none for null). */
    public Intent intentToOpenScreen(Context context, Bundle extras) {
        // The stock scanner opens its filters, or its instruments when filters are saved.
        Intent intent = this == STOCK_SCANNER ? ScannerFiltersActivity.stockScannerStartIntent(context) : new Intent().setClassName(context, m_screen);
        if (this == CCP_SCANNER) {
            intent.putExtra(WatchlistLibraryWebAppActivity.EXTRA_WEBAPP_MODE, WatchlistLibraryWebAppSubscription.WebAppMode.SCANNERS);
        }
        if (extras != null) {
            intent.putExtras(extras);
        }
        return intent;
    }
}
