/*
 * Creates market-data records whose session ids come from a static counter as QQ1, QQ2 and so on;
 * each record is enabled on creation.
 */
package control;

import app.contracts2.ConidEx;

public class QuerySessionFactory extends MarketDataRegistry {

    public static int nextId = 1;

    @Override
    public Record createRecord(final ConidEx conid) {
        Record result = new Record(conid, this.nextSessionId());
        result.setEnabled(true);
        return result;
    }

    public final String nextSessionId() {
        return "QQ" + nextId++;
    }
}
