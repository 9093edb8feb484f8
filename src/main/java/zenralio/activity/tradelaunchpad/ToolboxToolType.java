package zenralio.activity.tradelaunchpad;

import java.util.ArrayList;
import java.util.List;

import app.resources.AndroidResources;
import utils.FeaturesHelper;
import zenralio.app.R;
import zenralio.shared.recurringinvestment.RecurringInvestmentManager;

/**
 * The tools of the trade launchpad's toolbox, in the order they are shown. Buy and sell have their
 * own tile layouts with their own label (no string here); the other tools share one tile.
 */
public enum ToolboxToolType {
    BUY(0, 1),
    SELL(0, 1),
    RECURRING_INVESTMENT(R.string.RECURRING_INVESTMENT, 2),
    BOOK_TRADER(R.string.BOOK_TRADER, 2),
    OPTION_CHAIN(R.string.OPTION_CHAIN, 2),
    OPTION_WIZARD(R.string.OPTION_WIZARD, 2),
    STOCK_SCANNER(R.string.STOCK_SCANNER, 2),
    ADVANCED_SCREENER(R.string.ADVANCED_SCREENER, 2),
    ADVANCED_SCANNER(R.string.ADVANCED_SCANNER, 2),
    EVENT_CALENDAR(R.string.EVENT_CALENDAR, 2),
    EVENT_TRADER(R.string.EVENT_TRADER, 2),
    TAX_OPTIMIZER(R.string.TAX_OPTIMIZER, 2),
    CRYPTO_PLUS(R.string.CRYPTO_PLUS, 2),
    IPO_SUBSCRIPTIONS(R.string.IPO_SUBSCRIPTIONS, 2),
    IA_PORTFOLIOS(R.string.IA_PORTFOLIOS, 2),
    TRADING_ASSISTANT(R.string.TRADING_ASSISTANT, 2),
    TRADING_SETTINGS(R.string.TRADING_SETTINGS, 2),
    ASK_IBOT(R.string.ASK_IBOT, 2);

    private final int m_stringRes;
    private final int m_maxLines;

    ToolboxToolType(int stringRes, int maxLines) {
        m_stringRes = stringRes;
        m_maxLines = maxLines;
    }

    /** The tools offered now: recurring investment only while it is enabled, the event trader only when it can open. */
    public static List<ToolboxToolType> all() {
        final List<ToolboxToolType> tools = new ArrayList<>();
        for (ToolboxToolType t : values()) {
            if (t.isAvailable()) {
                tools.add(t);
            }
        }
        return tools;
    }

    private boolean isAvailable() {
        switch (this) {
            case RECURRING_INVESTMENT:
                return RecurringInvestmentManager.getInstance().isEnabled();
            case EVENT_TRADER:
                return FeaturesHelper.getInstance().isEventTraderEnabled() || FeaturesHelper.getInstance().isSsoEnabled();
            default:
                return true;
        }
    }

    /** The tile's label; null keeps the label of the tile's layout. */
    public String getString() {
        return m_stringRes == 0 ? null : AndroidResources.getString(m_stringRes);
    }

    /** The tile's icon; null keeps the icon of the tile's layout. */
    public Integer getIconRes() {
        return null;
    }

    public int maxLines() {
        return m_maxLines;
    }

    public boolean showNewLabel() {
        return false;
    }
}
