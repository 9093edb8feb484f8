package control;

import app.contracts2.ConidEx;

/** The data source of a market-data record. */
public class RecordDataSource extends OrderTicketSource {
    public RecordDataSource(ConidEx conidEx) {
        super(conidEx);
    }
}
