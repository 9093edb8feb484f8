package control;

import java.util.Arrays;
import java.util.List;

import marketdata.ColumnIds;

/** Groups of market data columns a screen asks for together. */
public final class MktDataFlags {

    /** The exchanges of the bid, the ask and the last trade (shown with the exchange codes setting). */
    public static final List<Integer> EXCHANGES = Arrays.asList(ColumnIds.BID_EXCHANGE, ColumnIds.ASK_EXCHANGE, ColumnIds.LAST_EXCHANGE);

    private MktDataFlags() {
    }
}
