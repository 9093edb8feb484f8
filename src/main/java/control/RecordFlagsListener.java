package control;

import marketdata.IntFlags;

import portfolio.PartFlags;

/**
 * A record subscriber that asks for market data fields and portfolio (partition) fields; the
 * market data fields are the ones it subscribes.
 */
public interface RecordFlagsListener extends LoginListener {
    IntFlags intFlags();

    PartFlags partFlags();

    @Override
    default IntFlags getFields() {
        return intFlags();
    }
}
