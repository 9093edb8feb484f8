package app.summary;

import app.resources.AndroidResources;
import zenralio.app.R;

/**
 * The titles of the summary card's columns (SummaryRowsBuilder's header row). The value column
 * shows a partition's market value, or its unrealized P&L when the user picked the alternative
 * value (see SummaryRowsBuilder.resolveCurrencyText).
 */
final class CalraRiaFragmentLogic {

    private CalraRiaFragmentLogic() {
    }

    static String getValueColumnTitle(boolean alternativeValue) {
        return AndroidResources.getString(alternativeValue ? R.string.UNREALIZED_PNL : R.string.MARKET_VALUE);
    }
}
