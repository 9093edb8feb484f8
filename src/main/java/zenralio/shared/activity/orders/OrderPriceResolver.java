package zenralio.shared.activity.orders;

import control.Record;

/** The price of an order priced from the market: the record's bid or ask (as the price source names). */
public final class OrderPriceResolver {

    private OrderPriceResolver() {
    }

    /** The quote the source names ("bid" or "ask") as a number, or null while the record has none. */
    public static Object resolvePrice(Record record, String priceSource) {
        if (record == null) {
            return null;
        }
        return OrderUtils.parseDoubleOrNull("bid".equals(priceSource) ? record.getBidPrice() : record.getAskPrice());
    }
}
