p='/work/main/src/main/java/control/AppConfig.java'; s=open(p).read()
if 'RECORDS-API' not in s:
    s=s.replace("""    // ---- accounts ----""","""    // ---- records (RECORDS-API) ----

    private final RecordManager m_records = new RecordManager();
    private final SubscriptionRouter m_router = new SubscriptionRouter();
    private final QuerySessionFactory m_queries = new QuerySessionFactory();

    public static RecordManager getRecordManager() { return INSTANCE.m_records; }
    public RecordManager recordManager() { return m_records; }
    public RecordManager getRecordCache() { return m_records; }
    public RecordManager getFallbackRecords() { return m_queries; }
    public RecordManager getSecondaryRecords() { return m_router; }
    public SubscriptionRouter getSubscriptionRouter() { return m_router; }

    /** The record of a contract ("conid@exchange"), created on first use. */
    public Record getRecord(String conidEx) { return getRecord(new app.contracts2.ConidEx(conidEx)); }
    public Record getRecord(app.contracts2.ConidEx conidEx) { return m_records.getOrCreateRecord(conidEx, null, null); }
    public Record getRecord(app.contracts2.ConidEx conidEx, String market) {
        return getRecord(market == null || market.length() == 0 ? conidEx : conidEx.withExchange(market));
    }

    /** A leg's record of a combination: keyed with the combination as underlying, on its route group. */
    public Record getRecord(app.contracts2.ConidEx leg, app.contracts2.ConidEx underlying, String routeGroup) {
        Record r = m_records.getOrCreateRecord(leg, underlying, null);
        if (routeGroup != null) {
            r.setRouteGroup(routeGroup);
        }
        return r;
    }

    /** An existing record of a key, or null. */
    public Record findRecord(String key) {
        if (key == null) {
            return null;
        }
        Object r = m_records.recordsByKey.get(key);
        if (r == null) {
            r = m_records.recordsByKey.get(new app.contracts2.ConidEx(key).encode());
        }
        return (Record) r;
    }

    public Record findRecord(app.contracts2.ConidEx conidEx) { return conidEx == null ? null : findRecord(conidEx.encode()); }
    public Record findRecord(int conid) { return findRecord(Integer.toString(conid)); }
    public Record findRecordByConIdEx(String conidEx) { return findRecord(conidEx); }

    /**
     * Subscribes a listener to a contract's market data ("conid@exchange"); the listener gets the
     * current state at once and every later update.
     */
    public Record subscribeRecord(String key, RecordListener listener, MktDataAvailability availability) {
        Record record = m_router.createRecordFor(key);
        m_router.attach(record, listener, availability);
        requestSubscriptions();
        return record;
    }

    public void unsubscribeRecord(String key) {
        Record record = (Record) m_router.recordsByKey.get(new app.contracts2.ConidEx(key).encode());
        if (record != null) {
            m_router.attach(record, null, null);
            requestSubscriptions();
        }
    }

    /** A one-time snapshot of a contract's data for the listener. */
    public Record requestSnapshot(String key, RecordListener listener, MktDataAvailability availability) {
        return subscribeRecord(key, listener, availability);
    }

    public void cancelSnapshot(String key) { unsubscribeRecord(key); }

    /** Sends the market-data requests of every subscribed record. */
    public void requestSubscriptions() {
        List requests = new ArrayList();
        requests.addAll(m_records.getActiveRequests());
        requests.addAll(m_router.getActiveRequests());
        requests.addAll(m_queries.getActiveRequests());
        for (Object o : requests) {
            sendMessage(((mktdata.MarketRequest) o).toMessage(), null);
        }
    }

    private final java.util.Set<String> m_orderEntryKeys = java.util.concurrent.ConcurrentHashMap.newKeySet();
    private final java.util.Set<String> m_bookKeys = java.util.concurrent.ConcurrentHashMap.newKeySet();

    public static RecordManager getRecordStore() { return INSTANCE.m_records; }
    public Record getSnapshotRecord(String key) { return getRecord(key); }
    public Record getSnapshotRecord(app.contracts2.ConidEx key) { return getRecord(key); }

    /** The record of a contract given as a ConidEx, its text, or any object naming it. */
    public Record getRecordFor(Object contract) {
        return contract instanceof app.contracts2.ConidEx ? getRecord((app.contracts2.ConidEx) contract) : getRecord(String.valueOf(contract));
    }

    /** A snapshot of the contract's data: its record, with the current requests sent. */
    public Record snapshotRecord(app.contracts2.ConidEx conidEx) {
        Record r = getRecord(conidEx);
        requestSubscriptions();
        return r;
    }

    /** Keeps a record created elsewhere (under its contract) so later lookups find it. */
    public void saveRecord(Record record) {
        if (record != null) {
            m_records.recordsByKey.put(record.getConidExch(), record);
            m_records.recordsByServerId.put(record.getServerId(), record);
        }
    }

    /** Forgets a record that is no longer shown. */
    public void releaseRecord(Record record) {
        if (record != null) {
            m_records.recordsByKey.remove(record.getConidExch());
            m_records.recordsByServerId.remove(record.getServerId());
        }
    }

    public void releaseRecords(java.util.Collection records) {
        if (records != null) {
            for (Object r : records) {
                releaseRecord((Record) r);
            }
        }
    }

    /** The record's subscribers changed: the current requests go to the server again. */
    public void requestRecord(Record record) { requestSubscriptions(); }
    public void requestRecordData(Record record) { requestSubscriptions(); }
    public void sendSubscriptionUpdate(Record record) { requestSubscriptions(); }
    public void updateSubscription(Record record) { requestSubscriptions(); }
    public void updateSubscriptions(java.util.Collection records) { requestSubscriptions(); }
    public void updateRecordSubscriptions(java.util.Collection records) { requestSubscriptions(); }
    public void refresh(Record record) { requestSubscriptions(); }

    /** Order tickets open for a record key, and order books shown for a contract. */
    public void registerOrderEntry(String key) { if (key != null) m_orderEntryKeys.add(key); }
    public void unregisterOrderEntry(String key) { if (key != null) m_orderEntryKeys.remove(key); }
    public boolean hasOrderEntry(String key) { return key != null && m_orderEntryKeys.contains(key); }
    public void onBookSubscribe(Object conid) { m_bookKeys.add(String.valueOf(conid)); requestSubscriptions(); }
    public void onBookUnsubscribe(Object conid) { m_bookKeys.remove(String.valueOf(conid)); requestSubscriptions(); }

    /** Told after a record's subscribers changed (the requests are sent by requestSubscriptions). */
    public void onSubscriptionsChanged() {
    }

    /** Hands a market-data update to the records it names (by server id). */
    protected void onMarketData(ApiError message) {
        marketdata.QuoteRequest quotes = new marketdata.QuoteRequest();
        quotes.merge(message.b());
        for (MessageType group : message.b().groups()) {
            quotes.addGroup(group);
        }
        m_records.handleRequests(quotes);
    }
""")
    s=s.replace("""        List<TypeListener> listeners = m_typeListeners.get(reply.getTypeName());""","""        if (mktdata.MarketRequest.MESSAGE_TYPE.equals(reply.getTypeName())) {
            onMarketData(reply);
        }
        List<TypeListener> listeners = m_typeListeners.get(reply.getTypeName());""")
    open(p,'w').write(s)
