/*
 * Sorts small lists of trades and trade groups with the comparators that Kotlin exposes as
 * top-level properties, and checks the order through the trade ids. Each sort starts from the
 * order the previous one left. It is a plain JVM test without Robolectric.
 */
package zenralio.activity.trades.unlimited;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** The sort orders of the unlimited trades list: by symbol either way, most recent first, groups by their first trade. */
public class TradeSortOrderTest {

    /**
     * Every trade is a buy; only the id, symbol and time differ.
     */
    private static BaseLogic trade(String id, String symbol, String time) {
        return new BaseLogic(id, symbol, "B", time);
    }

    /**
     * Reduces trades to their ids so a whole order is compared in one assertion.
     */
    private static List<String> ids(List<BaseLogic> trades) {
        List<String> ids = new ArrayList<>();
        for (BaseLogic t : trades) {
            ids.add(t.getId());
        }
        return ids;
    }

    @Test
    public void tradesSortBySymbolOrTime() {
        // A mutable copy that each Collections.sort below reorders in place.
        List<BaseLogic> trades = new ArrayList<>(Arrays.asList(
            trade("1", "MSFT", "20261215-10:00:00"),
            trade("2", "AAPL", "20261216-09:30:00"),
            trade("3", "IBM", "20261214-15:59:00"),
            trade("4", null, "20261217-08:00:00")));

        // By symbol ascending: the null symbol of trade 4 first, then AAPL, IBM, MSFT.
        Collections.sort(trades, TradeItemBySortKeyAscendingKt.getTradeItemBySortKeyAscending());
        assertEquals(Arrays.asList("4", "2", "3", "1"), ids(trades)); // a trade without symbol first

        // By symbol descending: MSFT, IBM, AAPL, with the null symbol last.
        Collections.sort(trades, TradeItemBySortKeyDescendingKt.getTradeItemBySortKeyDescending());
        assertEquals(Arrays.asList("1", "3", "2", "4"), ids(trades));

        // The secondary key is the time, latest first: 4, 2, 1, 3.
        Collections.sort(trades, TradeItemBySecondarySortKeyDescendingKt.getTradeItemBySecondarySortKeyDescending());
        assertEquals(Arrays.asList("4", "2", "1", "3"), ids(trades));
    }

    @Test
    public void groupsSortByTheirFirstTrade() {
        // The IBM group's first trade is IBM, so it sorts before MSFT ascending, even though its
        // second trade, AAPL, would come first.
        TradeGroup ibm = new TradeGroup(Arrays.asList(trade("1", "IBM", "20261214-10:00:00"), trade("2", "AAPL", "20261217-10:00:00")));
        TradeGroup msft = new TradeGroup(Arrays.asList(trade("3", "MSFT", "20261216-10:00:00")));
        List<TradeGroup> groups = new ArrayList<>(Arrays.asList(msft, ibm));

        Collections.sort(groups, TradeGroupBySortKeyAscendingKt.getTradeGroupBySortKeyAscending());
        assertEquals(Arrays.asList(ibm, msft), groups);

        Collections.sort(groups, TradeGroupBySortKeyDescendingKt.getTradeGroupBySortKeyDescending());
        assertEquals(Arrays.asList(msft, ibm), groups);

        // most recent first, by the first trade only (IBM's later AAPL trade does not count)
        Collections.sort(groups, TradeGroupBySecondarySortKeyDescendingKt.getTradeGroupBySecondarySortKeyDescending());
        // MSFT's only trade is later than IBM's first trade, though earlier than IBM's AAPL trade.
        assertEquals(Arrays.asList(msft, ibm), groups);
    }
}
