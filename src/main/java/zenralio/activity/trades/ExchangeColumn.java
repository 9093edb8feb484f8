/*
 * Trade-table column that shows the trade's exchange string as given, with a longer header name.
 */
package zenralio.activity.trades;

import zenralio.app.R;

import app.resources.AndroidResources;

public class ExchangeColumn extends TradeColumn {

    public static final int exchangeColumnWeight = AndroidResources.getInteger(R.integer.trade_exchange_column_weight);

    public ExchangeColumn() {
        super("t.ex", exchangeColumnWeight, 5, AndroidResources.getString(R.string.EXCH));
    }

    @Override
    public String cellText(TradeRow row) {

        // No null check on getTrade() here: TradeColumn's getText and getValue reach cellText only
        // after confirming the row's trade is non-null.
        return row.getTrade().getExchange();
    }

    @Override
    public String getLongName()
    {
        return AndroidResources.getString(R.string.EXCHANGE);
    }

    @Override
    public Integer[] getFieldIds()
    {
        return new Integer[] { 10 };
    }

}
