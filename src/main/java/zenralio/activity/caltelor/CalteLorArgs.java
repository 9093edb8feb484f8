package zenralio.activity.caltelor;

import android.os.Bundle;

import java.util.List;

import caltelor.CalteLorUtils;

/**
 * What the futures spreads screen shows: the contract (its conid), its symbol and the exchange
 * whose spreads are asked for (the first of the contract's futures exchanges), read from the
 * arguments that CalteLorUtils.createArguments makes.
 */
public class CalteLorArgs {
    private final String m_conid;
    private final String m_symbol;
    private final List<String> m_exchanges;

    public CalteLorArgs(String conid, String symbol, List<String> exchanges) {
        m_conid = conid;
        m_symbol = symbol;
        m_exchanges = exchanges;
    }

    public static CalteLorArgs fromBundle(Bundle args) {
        return new CalteLorArgs(args.getString("zenralio.activity.conidExchange"), args.getString("zenralio.activity.symbol"),
                CalteLorUtils.getExchangeList(args));
    }

    public String getConid() {
        return m_conid;
    }

    public String getSymbol() {
        return m_symbol;
    }

    /** The first of the exchanges, or null when there is none. */
    public String getExchange() {
        return m_exchanges.isEmpty() ? null : m_exchanges.get(0);
    }
}
