/*
 * Keeps Records in two concurrent maps, one keyed by a composite contract key and one by each
 * record's server id, and turns records into MarketRequest lists. Within this class,
 * getOrCreateRecord is the only method that inserts into the maps, and it fills both together
 * under the lock. handleRequests routes incoming quote annotations to records by server id,
 * falling back to the AppConfig fallback and secondary managers, and then either disables or
 * updates each record. applyServerMapping parses mapping text into AppConfig.
 */
package control;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import strings.StringUtils;

import app.contracts2.ConidEx;

import messages.AnnotationResult;
import messages.MessageUtil;

import mktdata.MarketRequest;

import quotes.MktDataFields;
import marketdata.QuoteRequest;

import app.brarovia.FieldTags;

import utils.Logger;

/** thread safe record management
 */
public class RecordManager {
    
    /**
     * Within this class it guards only record creation in getOrCreateRecord; reads go straight to
     * the concurrent maps.
     */
    public final Object lock = new Object();
        
    //keyed by conid, or conid and underlying, plus an optional suffix
    public final Map recordsByKey = new ConcurrentHashMap();
    
    //records keyed by server id
    public final Map recordsByServerId = new ConcurrentHashMap();

    // format: name:id/alias,id/alias,...
    public static void applyServerMapping(String mappingText) {
        // Null or empty text leaves the current AppConfig mapping unchanged.
        if (!StringUtils.isNotEmpty(mappingText))
            return;
        String[] segs = mappingText.split(":");
        // Example: "main:1/a,2/b" gives the default name "main" and the mapping {1=a, 2=b}. Text
        // with no colon is ignored, and anything after a second colon is dropped.
        if (segs.length > 1) {
            // A LinkedHashMap keeps the entries in the order they appear in the text.
            Map mapping = new LinkedHashMap();
            String defaultName = segs[0];
            String mapText = segs[1];
            String[] mapParts = mapText.split(",");
            for (String part : mapParts) {
                String[] vals = part.split("/");
                // A part without a slash, or with an empty id or alias, is skipped. Values after
                // the second slash-separated value are ignored.
                if (vals.length > 1) {
                    String srvId = vals[0];
                    String alias = vals[1];
                    if (StringUtils.isNotEmpty(srvId) && StringUtils.isNotEmpty(alias))
                        mapping.put(srvId, alias);
                }
            }
            // Reached even when no part produced an entry, so an empty mapping is still set under
            // the default name.
            AppConfig.instance().setServerMapping(defaultName, mapping);
        }
    }

    public void setAllEnabled(boolean enabled) {
        Iterator iter = recordsByKey.values().iterator();
        while (iter.hasNext()) {
            Record record = (Record) iter.next();
            record.setEnabled(enabled);
        }
    }

    public void resetAll() {
        Iterator iter = recordsByKey.values().iterator();
        while (iter.hasNext()) {
            Record record = (Record) iter.next();
            record.reset();
        }
    }

    /**
     * Returns at most one request: the record's existing MarketRequest, or a new default-field
     * request built from its contract key. The list is empty when the server id is unknown or the
     * record has no key.
     */
    public List buildRequestsForServerId(String serverId) {
        List requests = new ArrayList();
        Record record = (Record) recordsByServerId.get(serverId);
        if (record != null) {
            MarketRequest mr = record.getMarketRequest();
            if (mr != null) {
                requests.add(mr);
            } else {
                if (StringUtils.isNotEmpty(record.getConidExKey())) {
                    mr = new MarketRequest(serverId, record.getConidExKey(), MktDataFields.DEFAULT, null, null, record.getRequestFlags());
                    mr.setOptions(record.getRequestOptions());
                    requests.add(mr);
                }
            }
        } else {
            Logger.error("Unable to find record serverId for add mkt data:" + serverId);
        }
        return requests;
    }

    /**
     * Unlike buildRequestsForServerId, a new request here uses record.getServerId() and is built
     * even when the contract key is empty.
     */
    public List buildRequests(List records, ConidEx bySeg) {
        List requests = new ArrayList();
        int size = records.size();
        for (int i = 0; i < size; i++) {
            Record record = (Record) records.get(i);
            MarketRequest mr = record.getMarketRequest();
            if (mr == null) {
                mr = new MarketRequest(record.getServerId(), record.getConidExKey(), MktDataFields.DEFAULT, null, null, record.getRequestFlags());
            }
            // The segment is set on existing requests too, so a null bySeg clears the segment on a
            // record's stored request.
            mr.setSegment(bySeg != null ? bySeg.encode() : null);
            requests.add(mr);
        }
        return requests;
    }

    /** The record of a contract (made when none is kept yet), with its underlying and server when given. */
    public Record lookupContract(ConidEx cx, ConidEx underlying, String serverId) {
        return getOrCreateRecord(cx, underlying, serverId);
    }

    /**
     * Collects only records that already hold a MarketRequest; records without one add nothing.
     */
    public List getActiveRequests() {
        List requests = new ArrayList();
        Iterator entries = this.recordsByKey.values().iterator();
        while (entries.hasNext()) {
            Record record = (Record) entries.next();
            MarketRequest mr = record.getMarketRequest();
            if (mr != null)
                requests.add(mr);
        }
        return requests;
    }

    public Record createRecord(ConidEx cx) {
        return new Record(cx);
    }

    /** The record of the contract, created when it is not kept yet. */
    public Record getRecord(ConidEx cx) {
        return getOrCreateRecord(cx, null, null);
    }

    /** Sends a contract list query (e.g. the most active instruments); the answer goes to the handler. */
    public void loadContracts(Object query, Object handler) {
        AppConfig.instance().sendRequest(query, handler);
    }

    /*
     * The key includes the underlying when it relates to the contract.
     */
    public Record getOrCreateRecord(ConidEx cx, ConidEx underlying, String serverId) {
        Record record = null;
        String key = null;
        // Key example: conid 123 with a related underlying gives "123|" plus the underlying's
        // encoding, and server id "s1" then appends ":s1". An unrelated underlying is left out of
        // the key but is still stored on a new record.
        if (underlying != null && underlying.isRelatedTo(cx)) {
            key = Integer.toString(cx.getConid()) + "|" + underlying.encode();
        } else {
            key = cx.encode();
        }
        if (StringUtils.isNotEmpty(serverId))
            key = key + ":" + serverId;
        // Double-checked lookup: the fast path reads without locking, and the second read inside
        // the lock stops two threads from creating and registering separate records for one key.
        record = (Record) recordsByKey.get(key);
        if (record == null) {
            synchronized (lock) {
                record = (Record) recordsByKey.get(key);
                if (record == null) {
                    record = createRecord(cx);
                    record.setRequestedServerId(serverId);
                    record.setUnderlying(underlying);
                    recordsByKey.put(key, record);
                    // Indexed by the id the record reports, read after setRequestedServerId. A
                    // later record reporting the same id replaces this entry.
                    recordsByServerId.put(record.getServerId(), record);
                }
            }
        }
        return record;
    }

    /** The record kept for a contract (under its own key), or null; makes none. */
    public Record findRecord(ConidEx cx) {
        // Matches only records stored under the plain cx.encode() key, so records created with a
        // related underlying or a server id are not found here.
        return (Record) recordsByKey.get(cx.encode());
    }

    public Record getRecordByServerId(String serverId) {
        return (Record) recordsByServerId.get(serverId);
    }

    public void handleRequests(QuoteRequest qRequest) {
        // Each annotation carrying a server id tag is handled on its own; ones with an empty id
        // are skipped.
        List annotations = MessageUtil.findByTag(FieldTags.SERVER_ID.id(), qRequest);
        int size = annotations.size();
        for (int i = 0; i < size; i++) {
            AnnotationResult annotation = (AnnotationResult) annotations.get(i);
            String serverId = FieldTags.SERVER_ID.getString(annotation);
            if (StringUtils.isNotEmpty(serverId)) {
                String mapping = FieldTags.SERVER_MAPPING.getString(annotation);
                // Any mapping text carried by the annotation is applied before the record lookup.
                applyServerMapping(mapping);
                Record record = (Record) recordsByServerId.get(serverId);
                if (record == null) {
                    AppConfig app = AppConfig.instance();
                    // When this manager has no record for the id, the fallback manager is tried,
                    // then the secondary one.
                    record = app.getFallbackRecords().getRecordByServerId(serverId);
                    if (record == null) {
                        record = app.getSecondaryRecords().getRecordByServerId(serverId);
                    }
                }
                if (record != null) {
                    Boolean wipeRequested = FieldTags.WIPE_DATA.getBoolean(annotation);
                    if (wipeRequested != null && wipeRequested) {
                        // A wipe request disables a non-snapshot record rather than removing it
                        // from the maps. Snapshot records keep their state, and only a warning is
                        // logged.
                        if (!SubscriptionRouter.isSnapshot(record)) {
                            Logger.info("wipe market data requested for (serverId=" + record.getServerId() + ") " +
                                    record);                            
                            // disable this record.
                            record.setEnabled(false);
                        } else {
                            Logger.warning("wipe market data ignored for snapshot(serverId=" + 
                                    record.getServerId() + ") for " + record);                            
                        }
                    } else {
                       // Every non-wipe annotation is applied with its own new change set.
                       record.update(annotation, new MktDataChangesSet());
                    }
                }
            }
        }
    }
}
