package utils;

import control.AppConfig;

/**
 * The stock scanner this session may use: the native screener, or the classic scanner when the
 * stock features are not granted.
 */
public enum TwsScannerType {
    SCREENER, STOCK_SCANNER;

    public static TwsScannerType allowedStockScanner() {
        return AppConfig.instance().features().isStockFeatureEnabled() ? SCREENER : STOCK_SCANNER;
    }
}
