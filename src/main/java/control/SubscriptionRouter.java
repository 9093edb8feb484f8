/*
 * Tracks market-data records with a listener and an availability status per record, and forwards
 * record changes to the matching listener. attach stores the status and listener, and subscribes
 * the record only when it raises the record's snapshot flag. register stores a listener and pushes
 * the current state at once. setAllEnabled and getActiveRequests treat records marked
 * PREVIOUS_CLOSE apart from the rest, and created records get server ids QS1, QS2 and so on.
 */
package control;

import app.contracts2.ConidEx;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import marketdata.IntFlags;
import mktdata.MarketRequest;

public class SubscriptionRouter extends MarketDataRegistry implements RecordFieldSource {

    /**
     * Both maps are keyed by Record.getKey() (the record's server id) and written from attach and register.
     */
    public final Map listeners = new ConcurrentHashMap();
    public final Map statuses = new ConcurrentHashMap();

    /**
     * Static, so shared by every router, and separate from QuerySessionFactory's counter, so QS1
     * and QQ1 can both exist.
     */
    public static int nextId = 1;

    public static final IntFlags SNAPSHOT_FIELDS = new IntFlags(
            marketdata.ColumnIds.CONID,
            marketdata.ColumnIds.BID_PRICE,
            marketdata.ColumnIds.ASK_PRICE,
            marketdata.ColumnIds.BID_SIZE,
            marketdata.ColumnIds.ASK_SIZE,
            marketdata.ColumnIds.LAST_PRICE,
            marketdata.ColumnIds.LAST_SIZE,
            marketdata.ColumnIds.HIGH_PRICE,
            marketdata.ColumnIds.LOW_PRICE,
            marketdata.ColumnIds.CLOSE_PRICE,
            marketdata.ColumnIds.OPEN_PRICE,
            marketdata.ColumnIds.VOLUME,
            marketdata.ColumnIds.BID_EXCHANGE,
            marketdata.ColumnIds.ASK_EXCHANGE,
            marketdata.ColumnIds.LAST_EXCHANGE,
            marketdata.ColumnIds.EXCHANGE_ID,
            marketdata.ColumnIds.CRYPTO_BASE,
            marketdata.ColumnIds.MARKET_DATA_TAG,
            marketdata.ColumnIds.CACHED_NAME,
            marketdata.ColumnIds.CACHED_CATEGORY,
            marketdata.ColumnIds.CRYPTO_DETAIL,
            marketdata.ColumnIds.CHART_SERIES,
            marketdata.ColumnIds.MARKET_DATA_FLAG,
            marketdata.ColumnIds.CRYPTO_FLAG,
            marketdata.ColumnIds.LAST_TRADE_TIME,
            marketdata.ColumnIds.CACHED_TAG);
    public static final IntFlags UPDATE_FIELDS = new IntFlags(
            marketdata.ColumnIds.UPDATE_BID,
            marketdata.ColumnIds.UPDATE_ASK,
            marketdata.ColumnIds.UPDATE_LAST,
            marketdata.ColumnIds.UPDATE_VOLUME);
    /**
     * Built from both field sets; getFields returns it.
     */
    public static final IntFlags ALL_FIELDS = new IntFlags(SNAPSHOT_FIELDS, UPDATE_FIELDS);

    @Override
    public void setAllEnabled(boolean value) {
        // Records without a status, or with any status other than PREVIOUS_CLOSE, are simply set
        // active or inactive.
        for (Iterator recordsIterator = this.recordsByKey.values().iterator(); recordsIterator.hasNext(); ) {
            Record aRecord = (Record) recordsIterator.next();
            if (!MktDataAvailability.PREVIOUS_CLOSE.equals(this.statuses.get(aRecord.getKey()))) {
                aRecord.setActive(value);
                continue;
            }
            // A PREVIOUS_CLOSE record is touched only if its snapshot flag was true. The flag is
            // cleared, the record is updated and its listener notified, so a second call skips it
            // until attach raises the flag again.
            boolean wasDisabled = aRecord.getSnapshotFlag().getAndSet(false);
            if (wasDisabled) {
                aRecord.setActive(value);
                this.onRecordChanged(aRecord);
            }
        }

    }

    @Override
    public List getActiveRequests() {
        List result = new ArrayList();
        Iterator statusIterator = this.statuses.entrySet().iterator();

        while (statusIterator.hasNext()) {
            Map.Entry entry = (Map.Entry) statusIterator.next();
            if (!MktDataAvailability.PREVIOUS_CLOSE.equals(entry.getValue())) {
                Record record = (Record) this.recordsByServerId.get(entry.getKey());
                if (record != null) {
                    MarketRequest marketRequest = record.getMarketRequest();
                    if (marketRequest != null) {
                        result.add(marketRequest);
                    }
                }
            }
        }

        return result;
    }

    public static boolean isQuoteRecord(Record record) {
        // Relies on the QS prefix that createRecord gives.
        return record != null && record.getServerId().startsWith("QS");
    }

    @Override
    public Record createRecord(final ConidEx conid) {
        final String sessionId = ("QS" + nextId++);
        Record record = new Record(conid, sessionId);
        record.setEnabled(true);
        return record;
    }

    @Override
    public IntFlags getFields() {
        return ALL_FIELDS;
    }

    public Record createRecordFor(String theConid) {
        // Wraps the text id in a ConidEx and passes null for the other two arguments.
        return getOrCreateRecord(new ConidEx(theConid), null, null);
    }

    public boolean attach(Record theRecord, RecordListener theListener, MktDataAvailability marketDataAvailability){
        // A null listener or availability detaches the record. It unsubscribes while keeping its
        // state and loses its listener, but its status entry stays, and the call returns true.
        if( theListener==null || marketDataAvailability==null ) {
            theRecord.unsubscribeKeepState(this, true);
            this.listeners.remove(theRecord.getKey());
            return true;
        } else {
            String key = theRecord.getKey();
            // Status and listener are stored before subscribing, so any notification reaching
            // onRecordChanged during subscription already finds the listener.
            this.statuses.put(key, marketDataAvailability);
            this.listeners.put(key, theListener);
            // Only the call that moves the flag from false to true subscribes and returns true. A
            // repeat attach just replaces the status and listener and returns false.
            boolean retval = theRecord.getSnapshotFlag().compareAndSet(false, true);
            if( retval ) {
                theRecord.subscribeInternal(this, true);
                // Raises the flag again if it is false once subscribeInternal returns.
                theRecord.getSnapshotFlag().compareAndSet(false, true);
            }
            return retval;
        }
    }

    public void register(Record theRecord, RecordListener theListener) {
        this.listeners.put(theRecord.getKey(), theListener);
        // Pushes the record's current state to the new listener straight away.
        this.onRecordChanged(theRecord);
    }

    @Override
    public void onRecordChanged(Record record) {
        // Changes for records with no listener are dropped.
        RecordListener listener = (RecordListener)this.listeners.get(record.getKey());
        if(listener!=null) {
            listener.onRecordChanged(record);
        }

    }


}
