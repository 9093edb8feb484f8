package zenralio.activity.account;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import app.resources.AndroidResources;

import zenralio.app.R;

/**
 * The metrics of the portfolio ribbon (the account values above the positions). Static metrics
 * always show first; the others are shown, hidden and ordered by the user in the manage-metrics
 * screen (RibbonMetricsModel), starting from the default order of {@link #valuesInOrder()}.
 */
public enum PortfolioRibbonData {
    NET_LIQUIDATION("NetLiquidation", R.string.RIBBON_NET_LIQUIDATION, true, 0),
    MARKET_VALUE("MarketValue", R.string.RIBBON_MARKET_VALUE, false, 3),
    DAILY_PNL("DailyPnL", R.string.RIBBON_DAILY_PNL, false, 1),
    UNREALIZED_PNL("UnrealizedPnL", R.string.RIBBON_UNREALIZED_PNL, false, 2),
    REALIZED_PNL("RealizedPnL", R.string.RIBBON_REALIZED_PNL, false, 4);

    private final String m_id;
    private final int m_labelId;
    private final boolean m_static;
    private final int m_defaultPosition;

    PortfolioRibbonData(String id, int labelId, boolean isStatic, int defaultPosition) {
        m_id = id;
        m_labelId = labelId;
        m_static = isStatic;
        m_defaultPosition = defaultPosition;
    }

    /** The id the stored ribbon configuration names the metric by. */
    public String getId() {
        return m_id;
    }

    /** A static metric is always shown and is not offered for editing. */
    public boolean isStatic() {
        return m_static;
    }

    /** Whether the metric may be shown: every metric of the ribbon is available to every account. */
    public boolean allowed() {
        return true;
    }

    /** The full name of the metric, as the manage screen lists it. */
    public String getLongLabel() {
        return AndroidResources.getString(m_labelId);
    }

    /** The metrics in their default ribbon order. */
    public static List<PortfolioRibbonData> valuesInOrder() {
        final PortfolioRibbonData[] all = values();
        Arrays.sort(all, Comparator.comparingInt(d -> d.m_defaultPosition));
        return Arrays.asList(all);
    }
}
