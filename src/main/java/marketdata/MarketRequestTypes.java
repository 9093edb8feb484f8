package marketdata;

import java.util.Collection;

import quotes.MktDataFields;

/** Turns the columns a record's subscribers need into the fields of a market-data request. */
public final class MarketRequestTypes {
    private MarketRequestTypes() {
    }

    public static MktDataFields fromFields(Collection fields) {
        return MktDataFields.of(fields);
    }
}
