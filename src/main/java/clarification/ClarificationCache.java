/*
 * Caches contract clarification texts per contract and origin, and sends at most one request per
 * distinct query while registering callers as waiters. A query key (the cache key plus order type
 * and order constants) tracks status in statuses. The cache key groups waiters and the
 * last-clarified timestamps. requestClarificationWith either answers from statuses, joins a
 * pending request, or marks the key pending and calls AppConfig.requestClarification. The reply
 * goes through ClarificationCallback and ResponseHandler into storeResponse or storeFailure, which
 * update statuses and call deliverResponse. markClarified nulls statuses and persists a timestamp
 * that later requests send to the server.
 */
package clarification;

import zenralio.shared.persistent.AppSettings;
import zenralio.shared.persistent.UserPersistentStorage;
import zenralio.shared.util.BaseUIUtil;

import control.AppConfig;
import control.PositionEventType;

import crypto.ContractClarificationOrigin;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import orders.Order;
import orders.OrderConstants;

import org.json.JSONException;
import org.json.JSONObject;

import app.contracts2.ConidEx;

import utils.ListUtils;
import utils.Logger;

import strings.StringUtils;

public final class ClarificationCache
{
    /**
     * Maps a query key to its state: "CLARIFICATION_REQUESTED" while a request is pending, the
     * received text once answered, or null after a failure or markClarified. A null entry makes
     * canRequestWith false and is handed straight to callers by requestClarificationWith.
     */
    public final Map statuses = new HashMap<>();
    /**
     * Maps a cache key to a List of WeakReference<Waiter>; every query key built from the same
     * cache key shares this list, and a waiter stays reachable only while something else holds it.
     */
    public final Map waiters = new HashMap<>();

    /**
     * Parsed JSON of cache key to last clarified time in milliseconds; it stays null until
     * loadTimestamps first runs, and reset sets it back to null.
     */
    public JSONObject timestamps;
    public static ClarificationCache instance;

    public static ClarificationCache getInstance()
    {
        if (instance == null)
        {
            instance = new ClarificationCache();
        }
        return instance;
    }

    /** The clarification text received for the id and origin; null while none is to be shown. */
    public String clarificationText(final String conid, final ContractClarificationOrigin origin)
    {
        // Uses the UNKNOWN event and no strategy, so the key is conid plus origin only; it matches
        // statuses stored by requests made without order or order constants, because buildKey then
        // appends nothing.
        final Object status = statuses.get(buildCacheKey(conid, origin, PositionEventType.UNKNOWN, null));
        // A pending sentinel, a null value and a missing key all give null, so only a received
        // text is returned.
        return status instanceof String && !"CLARIFICATION_REQUESTED".equals(status) ? (String) status : null;
    }

    /** True while a clarification text for the id and origin waits to be shown. */
    public boolean shouldShow(final String conid, final ContractClarificationOrigin origin)
    {
        return clarificationText(conid, origin) != null;
    }

    /**
     * True for an unknown or pending plain request; false only once that key was failed or marked
     * clarified.
     */
    public boolean canRequest(final String conid, final ContractClarificationOrigin origin)
    {
        return canRequestWith(conid, origin, PositionEventType.UNKNOWN, null, null, null);
    }
    
    public final String buildKey(final String conid, final ContractClarificationOrigin origin,
                                 final PositionEventType event, final ConidEx strategyConidEx,
                                 final Order order, final OrderConstants orderConstants)
    {
        // The parts are appended without separators, so a cache key is always a prefix of its
        // query keys, which markClarified relies on through startsWith. For example, cache key
        // "123X" with order type "LMT" gives "123XLMT".
        String cacheKey = buildCacheKey(conid, origin, event, strategyConidEx);
        if (!Order.isEmpty(order))
        {
            cacheKey += order.getOrderType();
        }
        if (orderConstants != null)
        {
            cacheKey += orderConstants;
        }
        return cacheKey;
    }
    
    public boolean canRequestWith(final String conid, final ContractClarificationOrigin origin,
                                  final PositionEventType event, final Order order,
                                  final ConidEx strategyConidEx, final OrderConstants orderConstants)
    {
        final String key = buildKey(conid, origin, event, strategyConidEx, order, orderConstants);

        // a key mapped to null blocks further requests
        return !statuses.containsKey(key) ||
                statuses.get(key) != null;
    }

    public void markClarified(final String conid, final ContractClarificationOrigin origin,
                              final PositionEventType event, final ConidEx strategyConidEx)
    {
        // The key ignores order parts, so an exact hit covers only a request made without them.
        final String clarifiedKey = buildCacheKey(conid, origin, event, strategyConidEx);
        if (statuses.containsKey(clarifiedKey))
        {
            // Only this exact entry is nulled; query keys that extend it keep their state.
            statuses.put(clarifiedKey, null);
        }
        else
        {
            // With no exact entry, every status whose key starts with the cache key is set to
            // null. Replacing a value for an existing key is not a structural change to a HashMap,
            // so the iteration continues.
            Set<Map.Entry> statusEntries = statuses.entrySet();
            for (Map.Entry statusEntry : statusEntries)
            {
                String cacheKey = (String) statusEntry.getKey();
                if (cacheKey.startsWith(clarifiedKey))
                {
                    statuses.put((String) statusEntry.getKey(), null);
                }
            }
        }
        // save current time as the last time when conid was clarified
        final AppSettings appSettings = UserPersistentStorage.currentSettings();
        // Statuses are already updated even when no settings are available; only the timestamp is
        // skipped.
        if (appSettings != null)
        {
            final JSONObject clarifiedTimestamps = loadTimestamps(appSettings);
            try
            {
                // Stored under the cache key, which is the key requestClarificationWith reads as
                // the last clarified time.
                clarifiedTimestamps.put(clarifiedKey, System.currentTimeMillis());
            }
            catch (JSONException e)
            {
                Logger.error("Error during adding new timestamp.", e);
            }
            // The whole JSON object is serialized back into the settings on each call.
            appSettings.setClarificationTimestamps(clarifiedTimestamps.toString());
        }
    }

    public final JSONObject loadTimestamps(final AppSettings appSettings)
    {
        // Returns the cached object whichever appSettings is passed; only reset forces a fresh
        // parse.
        if (timestamps != null)
        {
            return timestamps;
        }

        final String unParsedTimestamp = appSettings.getClarificationTimestamps();
        try
        {
            // A missing or empty string gives an empty object, and so does a parse failure after
            // it is logged, so callers never get null.
            timestamps = StringUtils.isNotEmpty(unParsedTimestamp) ?
                    new JSONObject(unParsedTimestamp) :
                    new JSONObject();
        }
        catch (JSONException e)
        {
            Logger.error("Error during parsing unParsedTimestamp", e);
            timestamps = new JSONObject();
        }

        return timestamps;
    }

    public final void deliverResponse(final String conid, final String cacheKey,
                                      final String requestKey, final String clarification)
    {
        final List conidWaiters = (List) waiters.get(cacheKey);
        if (Logger.hasItems(conidWaiters))
        {
            Waiter requester;
            for (Object conidWaiter : conidWaiters) {
                // References cleared by garbage collection return null and are skipped.
                requester = ((WeakReference<Waiter>) conidWaiter).get();
                if (requester != null &&
                        StringUtils.areEqual(requestKey, Waiter.keyOf(requester))) {
                    // Only the first live waiter whose key equals requestKey is called, with
                    // immediatelyClarified false. The whole list for cacheKey is then removed, so
                    // other waiters in it are dropped without a call.
                    requester.onClarified(conid, clarification, false);
                    // we've got a fresh response then unregister the waiters
                    waiters.remove(cacheKey);
                    break;
                }
            }
        }
    }

    public void removeWaiter(final String conid, final ContractClarificationOrigin origin,
                             final PositionEventType event, final ConidEx strategyConidEx,
                             final Waiter waiter)
    {
        // Waiters are matched by identity, so a cleared reference never matches a non-null waiter.
        final String cacheKey = buildCacheKey(conid, origin, event, strategyConidEx);
        final List conidWaiters = (List) waiters.get(cacheKey);
        if (Logger.hasItems(conidWaiters))
        {
            final List sameWaiters = ListUtils.filter(conidWaiters,
                    conidWaiter -> isSameWaiter(waiter, (WeakReference<Waiter>) conidWaiter));
            if (Logger.hasItems(sameWaiters))
            {
                // Removes the matches from the shared list in place; an emptied list stays in the
                // map.
                conidWaiters.removeAll(sameWaiters);
            }
        }
    }

    public static boolean isSameWaiter(final Waiter waiter, final WeakReference<Waiter> conidWaiter)
    {
        return waiter == conidWaiter.get();
    }

    public void requestClarificationWith(final String conid, final ContractClarificationOrigin origin,
                                         final PositionEventType event, final Order order,
                                         final ConidEx strategyConidEx, final OrderConstants orderConstants,
                                         final Waiter callback)
    {
        // cacheKey groups waiters and timestamps, while queryKey, which also includes the order
        // parts, tracks status.
        final String cacheKey = buildCacheKey(conid, origin, event, strategyConidEx);
        final String queryKey = buildKey(conid, origin, event, strategyConidEx, order, orderConstants);
        if (statuses.containsKey(queryKey))
        {
            // May be null after a failure or markClarified, in which case the callback gets a null
            // text with immediatelyClarified true.
            final String status = (String) statuses.get(queryKey);
            if (!"CLARIFICATION_REQUESTED".equals(status))
            {
                // permanent status reached
                callback.onClarified(conid, status, true);
            }
            else
            {
                // subscribe new waiter for clarification request
                List conidWaiters = (List) waiters.get(cacheKey);
                if (conidWaiters == null)
                {
                    conidWaiters = new ArrayList<>();
                    waiters.put(cacheKey, conidWaiters);
                }
                // The added waiter gets the request key, and deliverResponse matches waiters by
                // that key.
                if (!Logger.hasItems(conidWaiters) || ListUtils.filter(conidWaiters,
                        conidWaiter -> isSameWaiterOf(callback, (WeakReference<Waiter>) conidWaiter)).isEmpty())
                {
                    // register only unique
                    Waiter.assignKey(callback, queryKey);
                    conidWaiters.add(new WeakReference<>(callback));
                }
            }
            // don't trigger clarification request if there's request for the same conid
            return;
        }
        // The key is marked pending before sending, so later calls for the same query key join as
        // waiters instead of sending again.
        statuses.put(queryKey, "CLARIFICATION_REQUESTED");

        // subscribe callback as a waiter for conid clarification
        List conidWaiters;
        // The existing list is reused so that waiters for other query keys of the same cache key
        // stay registered; no duplicate check is made on this path.
        if (waiters.containsKey(cacheKey))
        {
            conidWaiters = (List) waiters.get(cacheKey);
        }
        else
        {
            conidWaiters = new ArrayList<>();
        }
        Waiter.assignKey(callback, queryKey);
        conidWaiters.add(new WeakReference<>(callback));
        waiters.put(cacheKey, conidWaiters);

        // last clarification time stored for this request
        long timestamp;
        final AppSettings appSettings = UserPersistentStorage.currentSettings();
        if (appSettings != null)
        {
            // Defaults to 0 when the cache key was never clarified or no settings exist; the value
            // is sent as the last clarified time.
            timestamp = loadTimestamps(appSettings).optLong(cacheKey, 0);
        }
        else
        {
            timestamp = 0;
        }

        final ResponseHandler callbackWrapper = new ResponseHandler()
        {

            @Override
            public void onResponse(final ClarificationResponse response)
            {
                // The store runs through BaseUIUtil.runWhenReady rather than directly inside the
                // network callback.
                BaseUIUtil.runWhenReady(() -> storeResponse(response, queryKey, conid, cacheKey));
            }

            @Override
            public void onFailure(final String errorMessage)
            {
                BaseUIUtil.runWhenReady(() -> storeFailure(queryKey, conid, cacheKey, errorMessage));
            }

            public final void storeResponse(final ClarificationResponse response, final String requestKey,
                                            final String conid, final String cacheKey)
            {
                // The text replaces the pending sentinel, so later requests for this query key are
                // answered immediately from statuses.
                final String clarification = response.getText();
                // cache clarification
                statuses.put(requestKey, clarification);
                // notify callback to use clarification data
                deliverResponse(conid, cacheKey, requestKey, clarification);
            }

            public final void storeFailure(final String requestKey, final String conid, final String cacheKey,
                                           final String errorMessage)
            {
                // A null status makes canRequestWith false for this query key and sends null to
                // the matching waiter.
                statuses.put(requestKey, null);
                deliverResponse(conid, cacheKey, requestKey, null);
                Logger.warn("Contract clarification request failed: " + errorMessage);
            }
        };
        // ClarificationCallback turns the raw reply into a ClarificationResponse for
        // callbackWrapper.
        AppConfig.getInstance().requestClarification(
                                         conid, origin, timestamp,
                                         event, order, strategyConidEx, orderConstants,
                                         new ClarificationCallback(callbackWrapper));
    }

    public static boolean isSameWaiterOf(final Waiter callback, final WeakReference<Waiter> conidWaiterRef)
    {
        return callback == conidWaiterRef.get();
    }

    public void requestClarification(final String conid, final ContractClarificationOrigin origin, final Waiter callback)
    {
        requestClarificationWith(conid, origin, PositionEventType.UNKNOWN, null, null, null, callback);
    }

    public void reset()
    {
        // Pending waiters are dropped without notification; the timestamps persisted in settings
        // are kept and parsed again on next use.
        waiters.clear();
        statuses.clear();
        timestamps = null;
    }

    /**
     * Subclass to receive results. The key starts as "" and is set by assignKey when the waiter is
     * registered, and deliverResponse compares it with the answering query key.
     */
    public static abstract class Waiter
    {
        public String key = "";

        public static void assignKey(final Waiter waiter, final String key)
        {
            waiter.setKey(key);
        }

        public final String getKey()
        {
            return key;
        }
        
        public final void setKey(final String key)
        {
            this.key = key;
        }
        
        public static String keyOf(final Waiter requester)
        {
            return requester.getKey();
        }

        /**
         * immediatelyClarified is true when the answer comes from statuses and false when it is
         * delivered after a request.
         */
        @SuppressWarnings("all")
        public void onClarified(final String conid, final String clarification, final boolean immediatelyClarified)
        {
            // nop
        }
    }

    public final String buildCacheKey(final String conid, final ContractClarificationOrigin origin,
                                      final PositionEventType event, final ConidEx strategyConidEx)
    {
        // Concatenates conid, origin.origin(), the strategy conidEx if non-empty and the event
        // code if known, with no separators; for example "123" and "X" alone give "123X".
        String key = conid + origin.origin();
        if (!ConidEx.isEmpty(strategyConidEx))
        {
            key += strategyConidEx.getConidEx();
        }
        if (PositionEventType.isKnown(event))
        {
            key += event.getCode();
        }

        return key;
    }
}
