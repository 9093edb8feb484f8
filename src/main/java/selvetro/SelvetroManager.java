/*
 * Sends screener requests through one backend gate and caches the parsed replies in maps held by a
 * single static instance. Each public request method wraps the caller's StringCallback in an
 * anonymous adapter. requestSelvetroBackend submits the request only when the allowed scanner type
 * is SCREENER, parses the reply as JSON and turns a non-null "error" field into a failure. The
 * adapter then builds a typed result, stores it in a cache where there is one, and forwards it to
 * the caller. The list, create, update and delete methods keep the saved list, the timestamps and
 * the details in step by clearing or rebuilding them, and every failure reaches the caller's
 * onResult as a message string.
 */
package selvetro;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONException;
import org.json.JSONObject;

import app.pricechart.ChartHistory;
import app.pricechart.ColumnsRequest;
import app.pricechart.ContractIdList;
import app.pricechart.FactorMetadataParams;
import app.pricechart.FactorScoreList;
import app.pricechart.Request;
import app.pricechart.SelectorRequest;

import control.FeatureFlags;

import logging.Logger;

import qc.CreateScreenerRequest;
import qc.CreatedScreener;
import qc.DeleteResult;
import qc.DeleteScreenerRequest;
import qc.SavedScreener;
import qc.ScreenerDetails;
import qc.ScreenerDetailsRequest;
import qc.SelvetroListRequest;
import qc.UpdateRequest;
import qc.UpdateResult;

import utils.AppSessionFacade;
import utils.ColumnIterator;
import utils.PrefixedLogger;
import utils.StringCallback;
import utils.TwsScannerType;

/**
 * All state lives in instance fields of one shared object. The collections are concurrent or
 * copy-on-write, so a reader that iterates while another caller writes does not get a
 * ConcurrentModificationException.
 */
public class SelvetroManager {

    /**
     * Called by createScreenerWithListeners with the unique name that was actually sent to the
     * backend, which can differ from the name the caller asked for.
     */
    public interface ScreenerCreatedListener {
        void onScreenerCreated(CreatedScreener screener, String screenerName);
    }

    /**
     * Prebuilt key for the ColumnsRequest-keyed metadata caches, so code that fills a cache and
     * code that reads it can pass the same object.
     */
    public static final ColumnsRequest plainKey = new ColumnsRequest(false, false, true);
    public static final ColumnsRequest scannerKey = new ColumnsRequest(false, false, true);
    /**
     * Built during class initialisation, after plainKey and scannerKey but before PLAIN_KEY and
     * SCANNER_KEY are assigned. Instance setup must therefore not read those two aliases, because
     * they are still null at that point.
     */
    public static final SelvetroManager instance = new SelvetroManager();
    public final Logger logger = new PrefixedLogger("SelvetroManager");

    /**
     * A copy-on-write set ignores duplicate adds, and its iterator works on a snapshot. A listener
     * can add or remove listeners while being notified without breaking the loop in
     * createScreenerWithListeners.
     */
    public final Set<ScreenerCreatedListener> listeners = new CopyOnWriteArraySet<>();

    /**
     * Entries are added only by the matching request method after a successful parse, and nothing
     * expires them except clearCache.
     */
    public final Map<ColumnsRequest, ScreenerCatalog> customMetadataCache = new ConcurrentHashMap<>();
    public final Map<ColumnsRequest, PredefinedSelvetro> predefinedMetadataCache = new ConcurrentHashMap<>();
    /**
     * Keyed by the SelectorRequest itself, which is also the body sent to the backend, so two
     * different selectors cache separately.
     */
    public final Map<SelectorRequest, PredefinedFactors> predefinedFactorsCache = new ConcurrentHashMap<>();
    /**
     * This field is not final because requestSavedSelvetroList replaces the whole map. Code must
     * read the field each time and not keep a reference to an earlier map.
     */
    public Map<String, ScreenerDetails> screenerDetailsCache = new ConcurrentHashMap<>();
    /**
     * Holds the last known timestamp per screener name, taken from a list refresh or an update
     * result. A list refresh uses it to decide whether cached details are still current.
     */
    public Map<String, Long> screenerTimestamps = new ConcurrentHashMap<>();
    /**
     * A null value means not loaded or invalidated. Create, update, delete and clearCache set it
     * to null so that the next requestSavedSelvetroList goes to the backend.
     */
    public List<SavedScreener> selvetroList = null;

    /** The screens also name the keys, the instance and the cached look-ups so. */
    public static final ColumnsRequest PLAIN_KEY = plainKey;
    public static final ColumnsRequest SCANNER_KEY = scannerKey;

    public static SelvetroManager instance() {
        return instance;
    }

    /**
     * Throws NullPointerException through getPredefinedSelvetroMetadata until
     * requestPredefinedSelvetroMetadata has stored an entry for this key.
     */
    public PredefinedSelvetro requirePredefinedSelvetroMetadataByMetadataRequest(ColumnsRequest key) {
        return getPredefinedSelvetroMetadata(key);
    }

    /**
     * Throws NullPointerException on a cache miss, so requestCustomSelvetroMetadata must have
     * succeeded for this key first.
     */
    public ScreenerCatalog requireCustomSelvetroMetadataByMetadataRequest(ColumnsRequest key) {
        return getCustomSelvetroMetadata(key);
    }

    /**
     * Throws NullPointerException on a miss; findPredefinedFactors returns null instead.
     */
    public PredefinedFactors requirePredefinedFactorsByMetadataRequest(SelectorRequest key) {
        return getPredefinedFactors(key);
    }

    public static SelvetroManager getInstance() {
        return instance;
    }

    /**
     * Always asks the backend and never reads the cache. On success it stores the parsed details
     * under request.getName(), where getScreenerDetails can find them later.
     */
    public void requestSavedScreenerDetails(ScreenerDetailsRequest request, StringCallback callback) {
        requestSelvetroBackend(request, "/tws.proxy/ccpgw/scanners/detail", new StringCallback() {
            @Override
            public void onResult(String error) {
                callback.onResult(error);
            }

            @Override
            public void onSuccess(Object result) {
                // The cast holds because requestSelvetroBackend passes only the parsed JSONObject
                // to onSuccess.
                onSuccess((JSONObject) result);
            }

            public void onSuccess(JSONObject data) {
                logger.log(".requestSavedScreenerDetails result: " + data);
                try {

                    // The reply must carry a "details" object. If it is missing, org.json throws
                    // JSONException, and the caller gets an error that includes the raw response.
                    ScreenerDetails details = new ScreenerDetails(data.getJSONObject("details"));
                    // The details are cached before the caller is notified, so the callback can
                    // already read them through getScreenerDetails.
                    screenerDetailsCache.put(request.getName(), details);

                    callback.onSuccess(details);
                } catch (JSONException | RuntimeException e) {
                    final String s = e.getMessage();
                    logger.err(".requestSavedScreenerDetails Failed to process JSON. Cause:" + s);
                    // This calls the adapter's own onResult, which forwards the message to the
                    // caller's callback.
                    onResult("Failed to process JSON. Cause:" + s + "\nResponse:" + data);
                }
            }
        });
    }


    /**
     * With flush set, the cached list is dropped first, so the call always reaches the backend.
     * Without flush, a loaded list answers at once.
     */
    public void requestSavedSelvetroList(SelvetroListRequest request, StringCallback callback, boolean flush) {
        if (flush) {
            selvetroList = null;
        }
        if (selvetroList != null) {
            // A cache hit calls back synchronously on the caller's thread and passes the stored
            // copy-on-write list. A miss passes the freshly parsed list instead.
            callback.onSuccess(selvetroList);
        } else {
            requestSelvetroBackend(request, "/tws.proxy/ccpgw/scanners/list", new StringCallback() {
                @Override
                public void onResult(String error) {
                    callback.onResult(error);
                }

                @Override
                public void onSuccess(Object result) {
                    onSuccess((JSONObject) result);
                }

                public void onSuccess(JSONObject data) {
                    logger.log(".requestSavedSelvetroList result: " + data);
                    try {
                        final List<SavedScreener> savedSelvetro = SavedScreener.parseList(data);
                        // The list is stored as a copy-on-write copy, so later readers can iterate
                        // it while it is being replaced.
                        selvetroList = new CopyOnWriteArrayList<>(savedSelvetro);

                        //eliminate stale details
                        Map<String, ScreenerDetails> newCache = new ConcurrentHashMap<>();
                        Map<String, Long> newTsCache = new ConcurrentHashMap<>();

                        // Only names in the new list are carried over, so selvetro deleted
                        // elsewhere lose both their timestamp and their details.
                        savedSelvetro.forEach((ss) -> {
                            long tsInLoop = ss.getTimestamp();
                            String name = ss.getName();
                            newTsCache.put(name, tsInLoop);

                            ScreenerDetails cached = screenerDetailsCache.get(name);
                            Long tsCached = screenerTimestamps.get(name);
                            // The Long is unboxed, so values are compared, not references. For
                            // example, a cached timestamp of 100 with a listed timestamp of 100
                            // keeps the details. A listed timestamp of 120 drops them, and the
                            // next requestSavedScreenerDetails fetches them again.
                            if (tsCached != null && tsCached == tsInLoop && cached != null) {
                                // cached may be null when only the timestamp is known, for example
                                // after an update. A null is not stored, and a later get
                                // returns null either way.
                                newCache.put(name, cached);
                            }
                        });

                        // Swapping in the rebuilt maps, instead of clearing the old ones, removes
                        // stale and deleted names in one assignment per map.
                        screenerTimestamps = newTsCache;
                        screenerDetailsCache = newCache;

                        callback.onSuccess(savedSelvetro);
                    } catch (JSONException | RuntimeException e) {
                        final String s = e.getMessage();
                        logger.err(".requestSavedSelvetroList Failed to process JSON. Cause:" + s);
                        onResult("Failed to process JSON. Cause:" + s + "\nResponse:" + data);
                    }
                }
            });
        }
    }

    /**
     * This is the only path to the backend, and every request method goes through it. It is final
     * so the scanner-type gate and the error-field check cannot be bypassed by overriding.
     */
    public final void requestSelvetroBackend(Request request, String servlet, StringCallback callback) {
        TwsScannerType scannerType = TwsScannerType.allowedStockScanner();
        if (scannerType == TwsScannerType.SCREENER) {
            try {
                // The fourth argument is passed as null. Body, method and params all come from the
                // Request object.
                AppSessionFacade.submitRequest(
                        servlet, request.body(), request.method(), null, request.params(),
                        new StringCallback() {
                            @Override
                            public void onResult(String error) {
                                logger.err(".requestSelvetroBackend request failed: " + error);
                                callback.onResult(error);
                            }

                            @Override
                            public void onSuccess(Object result) {
                                onSuccess((String) result);
                            }

                            public void onSuccess(String response) {
                                logger.log(".requestSelvetroBackend done. Response" + response);
                                try {
                                    JSONObject data = new JSONObject(response);
                                    // A reply that is valid JSON but has a non-null "error" value
                                    // counts as a failure. Otherwise the whole object is handed on
                                    // as the success result.
                                    String err = ColumnIterator.getStringOrNull(data, "error");
                                    if (err == null) {
                                        callback.onSuccess(data);
                                    } else {
                                        // Routing the error through this adapter's onResult means
                                        // a backend error is logged here before it reaches the
                                        // caller.
                                        onResult(err);
                                    }
                                } catch (JSONException | RuntimeException e) {
                                    logger.err(".requestSelvetroBackend Failed to parse response to JSON. Cause:" + e.getMessage());
                                    callback.onResult("Failed to parse response. Cause:" + e.getMessage() + "\nResponse:" + response);
                                }
                            }
                        });
            } catch (JSONException e) {
                logger.err(".requestSelvetroBackend JSON exception occurred", e);
                callback.onResult("Exception: " + e.getMessage());
            }
        } else {
            // Any scanner type other than SCREENER gets a fixed message, delivered synchronously,
            // and no request is sent.
            logger.err(".requestSelvetroBackend Selvetro API is not allowed for scanner type: " + scannerType);
            callback.onResult("Selvetro API is not allowed");
        }
    }

    /**
     * This getter throws when the entry is absent. Callers that cannot be sure the entry is loaded
     * should use requestCustomSelvetroMetadata.
     */
    public ScreenerCatalog getCustomSelvetroMetadata(ColumnsRequest key) {
        return Objects.requireNonNull(customMetadataCache.get(key));
    }

    public PredefinedFactors getPredefinedFactors(SelectorRequest key) {
        return Objects.requireNonNull(predefinedFactorsCache.get(key));
    }

    public PredefinedSelvetro getPredefinedSelvetroMetadata(ColumnsRequest key) {
        return Objects.requireNonNull(predefinedMetadataCache.get(key));
    }

    /**
     * On success, only the saved list is invalidated, so the next list fetch includes the new
     * screener. Timestamps and details are left as they are.
     */
    public void createScreener(CreateScreenerRequest body, StringCallback callback) {
        requestSelvetroBackend(body, "/tws.proxy/ccpgw/scanners/create", new StringCallback() {
            @Override
            public void onResult(String error) {
                callback.onResult(error);
            }

            @Override
            public void onSuccess(Object result) {
                onSuccess((JSONObject) result);
            }

            public void onSuccess(JSONObject data) {
                logger.log(".createScreener result: " + data);
                try {
                    callback.onSuccess(new CreatedScreener(data));

                    // Invalidating the list lets createScreenerWithListeners, or any later list
                    // request, see the new name when it picks unique names.
                    selvetroList = null;
                } catch (JSONException | RuntimeException e) {
                    final String s = e.getMessage();
                    logger.err(".createScreener Failed to process JSON. Cause:" + s);
                    onResult("Failed to process JSON. Cause:" + s + "\nResponse:" + data);
                }
            }
        });
    }


    /**
     * A successful update records the new timestamp and drops the cached details for that name.
     * Because the details are gone, the next list refresh cannot keep them, and the next details
     * request fetches them again.
     */
    public void updateScreener(UpdateRequest request, StringCallback callback) {
        requestSelvetroBackend(request, "/tws.proxy/ccpgw/scanners/update", new StringCallback() {
            @Override
            public void onResult(String error) {
                callback.onResult(error);
            }

            @Override
            public void onSuccess(Object result) {
                onSuccess((JSONObject) result);
            }

            public void onSuccess(JSONObject data) {
                logger.log(".updateScreener result: " + data);
                try {
                    UpdateResult result = new UpdateResult(data);
                    callback.onSuccess(result);

                    selvetroList = null;
                    // The timestamp comes from the update reply, so a list refresh that reports
                    // the same value still matches.
                    screenerTimestamps.put(request.getName(), result.getTimestamp());
                    screenerDetailsCache.remove(request.getName());
                } catch (JSONException | RuntimeException e) {
                    final String s = e.getMessage();
                    logger.err(".updateScreener Failed to process JSON. Cause:" + s);
                    onResult("Failed to process JSON. Cause:" + s + "\nResponse:" + data);
                }
            }
        });
    }

    /**
     * Adding a listener that is already present has no effect because the set ignores duplicates.
     */
    public void addListener(ScreenerCreatedListener l) {
        listeners.add(l);
    }


    /**
     * Empties all three metadata caches, the details map and the timestamp map, and drops the
     * saved list. Until the matching request methods run again, the get* methods throw
     * NullPointerException.
     */
    public void clearCache() {
        predefinedMetadataCache.clear();
        customMetadataCache.clear();
        predefinedFactorsCache.clear();
        screenerDetailsCache.clear();
        screenerTimestamps.clear();
        selvetroList = null;
    }

    /**
     * The reply body is not parsed. Any reply without an "error" value counts as a successful
     * delete, and the caller always receives a new DeleteResult.
     */
    public void deleteScreener(DeleteScreenerRequest body, StringCallback callback) {
        requestSelvetroBackend(body, "/tws.proxy/ccpgw/scanners/delete", new StringCallback() {
            @Override
            public void onResult(String error) {
                callback.onResult(error);
            }

            @Override
            public void onSuccess(Object result) {
                onSuccess((JSONObject) result);
            }

            public void onSuccess(JSONObject data) {
                logger.log(".deleteScreener result: " + data);

                selvetroList = null;
                // Removing both the timestamp and the details keeps getScreenerDetails from
                // returning data for a screener that no longer exists.
                screenerTimestamps.remove(body.getName());
                screenerDetailsCache.remove(body.getName());

                callback.onSuccess(new DeleteResult());
            }
        });
    }

    /**
     * This is a non-throwing look-up that returns null on a miss, unlike getPredefinedFactors.
     */
    public PredefinedFactors findPredefinedFactors(SelectorRequest key) {
        return predefinedFactorsCache.get(key);
    }

    /**
     * Returns null if the details were never fetched, or were dropped by a list refresh, an
     * update, a delete or clearCache.
     */
    public ScreenerDetails getScreenerDetails(String name) {
        return screenerDetailsCache.get(name);
    }

    /**
     * Chains two backend calls. It loads the saved list (a cached list is accepted because flush
     * is false), derives a unique name, creates the screener and then notifies the listeners. A
     * failure at either step is dropped, so listeners hear only about screeners that were created.
     */
    public void createScreenerWithListeners(final String name, FactorMetadataParams factorMetaParams, List filters,
                                            String selectedRegionCode, List tags, List columns) {
        requestSavedSelvetroList(new SelvetroListRequest(), new StringCallback() {
            @Override
            public void onResult(String error) {
                //ignore
            }

            @Override
            public void onSuccess(Object result) {
                onSuccess((List) result);
            }

            public void onSuccess(List selvetro) {
                // The name is worked out from the requested name and the list just received, so a
                // screener created elsewhere after that list was loaded is not taken into account.
                String uniqeName = ScreenerNameUtils.uniqueScreenerName(name, selvetro);
                CreateScreenerRequest request = new CreateScreenerRequest(uniqeName,
                        factorMetaParams, filters, selectedRegionCode, tags, columns);

                createScreener(request, new StringCallback() {
                    @Override
                    public void onResult(String error) {
                        //ignore
                    }

                    @Override
                    public void onSuccess(Object result) {
                        onSuccess((CreatedScreener) result);
                    }

                    public void onSuccess(CreatedScreener screener) {
                        // Listeners run inside a task posted through AppSessionFacade.postTask,
                        // not directly inside the network callback. They receive the name that was
                        // used, not the one requested.
                        AppSessionFacade.postTask(() -> {
                            for (ScreenerCreatedListener l : listeners) {
                                l.onScreenerCreated(screener, uniqeName);
                            }
                        });
                    }
                });
            }
        }, false);
    }

    public void removeListener(ScreenerCreatedListener l) {
        listeners.remove(l);
    }

    /**
     * Checks the cache first and reaches the backend only on a miss. If two calls miss at the same
     * time, each one makes a request, and the later put replaces the earlier entry.
     */
    public void requestCustomSelvetroMetadata(ColumnsRequest request, StringCallback callback) {
        ScreenerCatalog screenerCatalog = customMetadataCache.get(request);
        if (screenerCatalog != null) {
            callback.onSuccess(screenerCatalog);
        } else {
            requestSelvetroBackend(request, "tws.proxy/hmds/scanner/metaData", new StringCallback() {
                @Override
                public void onResult(String error) {
                    callback.onResult(error);
                }

                @Override
                public void onSuccess(Object result) {
                    onSuccess((JSONObject) result);
                }

                public void onSuccess(JSONObject data) {
                    logger.log(".requestCustomSelvetroMetadata result: " + data);
                    try {
                        ScreenerCatalog screenerCatalog = new ScreenerCatalog(data, logger);
                        // The parsed catalog is cached before the callback runs, so
                        // getCustomSelvetroMetadata works from inside the callback.
                        customMetadataCache.put(request, screenerCatalog);

                        callback.onSuccess(screenerCatalog);
                    } catch (JSONException | RuntimeException e) {
                        final String s = e.getMessage();
                        logger.err(".requestCustomSelvetroMetadata Failed to process JSON. Cause:" + s);
                        onResult("Failed to process JSON. Cause:" + s + "\nResponse:" + data);
                    }
                }
            });
        }
    }

    /**
     * There is no cache, so every call reaches the backend. The reply is parsed into a
     * ContractIdList for the caller.
     */
    public void requestCustomSelvetroSnapshot(Request requestBody, StringCallback callback) {
        requestSelvetroBackend(requestBody, "tws.proxy/hmds/scanner/customSnapshot", new StringCallback() {
            @Override
            public void onResult(String error) {
                callback.onResult(error);
            }

            @Override
            public void onSuccess(Object result) {
                onSuccess((JSONObject) result);
            }

            public void onSuccess(JSONObject data) {
                logger.log(".requestCustomSelvetroSnapshot result: " + data);
                try {
                    ContractIdList contractIdList = new ContractIdList(data);
                    callback.onSuccess(contractIdList);
                } catch (JSONException | RuntimeException e) {
                    final String s = e.getMessage();
                    logger.err(".requestCustomSelvetroSnapshot Failed to process JSON. Cause:" + s);
                    onResult("Failed to process JSON. Cause:" + s + "\nResponse:" + data);
                }
            }
        });
    }

    /**
     * A typed entry point that passes the body through to requestCustomSelvetroSnapshot unchanged.
     */
    public void requestCustomSelvetroSnapshotWith(CustomSnapshotRequest requestBody, StringCallback callback) {
        requestCustomSelvetroSnapshot(requestBody, callback);
    }

    /**
     * There is no cache here either. Each reply is parsed into a FactorScoreList.
     */
    public void requestFactorSnapshot(Request requestBody, StringCallback callback) {
        requestSelvetroBackend(requestBody, "tws.proxy/hmds/scanner/factorSnapshot", new StringCallback() {
            @Override
            public void onResult(String error) {
                callback.onResult(error);
            }

            @Override
            public void onSuccess(Object result) {
                onSuccess((JSONObject) result);
            }

            public void onSuccess(JSONObject data) {
                logger.log(".requestFactorSnapshot result: " + data);
                try {
                    FactorScoreList factorScoreList = new FactorScoreList(data);
                    callback.onSuccess(factorScoreList);
                } catch (JSONException | RuntimeException e) {
                    final String s = e.getMessage();
                    logger.err(".requestFactorSnapshot Failed to process JSON. Cause:" + s);
                    onResult("Failed to process JSON. Cause:" + s + "\nResponse:" + data);
                }
            }
        });
    }

    /**
     * A typed entry point that delegates to requestFactorSnapshot.
     */
    public void requestFactorSnapshotWith(FactorScreener requestBody, StringCallback callback) {
        requestFactorSnapshot(requestBody, callback);
    }

    /**
     * This has no cache, and when the feature flag is on it delays every reply, whether success or
     * error, before handing it on.
     */
    public void requestHistogramSnapshot(HistogramScreener requestBody, StringCallback callback) {
        requestSelvetroBackend(requestBody,
                "tws.proxy/hmds/scanner/histogramSnapshot", new StringCallback() {

            // Blocks the thread that delivers the reply for 1000 ms when the flag is on. Because a
            // parse failure in onSuccess pauses once and then calls onResult, which pauses again,
            // the caller waits 2000 ms in total.
            public final void pause() {
                if (FeatureFlags.screenerResponseDelay.get(true)) {
                    // artificial delay
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ignored) {}
                }
            }

            @Override
            public void onResult(String error) {
                pause();
                callback.onResult(error);
            }

            @Override
            public void onSuccess(Object result) {
                onSuccess((JSONObject) result);
            }

            public void onSuccess(JSONObject data) {
                pause();
                logger.log(".requestHistogramSnapshot result: " + data);
                try {
                    callback.onSuccess(new ChartHistory(data));
                } catch (JSONException | RuntimeException e) {
                    final String s = e.getMessage();
                    logger.err(".requestHistogramSnapshot Failed to process JSON. Cause:" + s);
                    onResult("Failed to process JSON. Cause:" + s + "\nResponse:" + data);
                }
            }
        });
    }

    /**
     * Caches by the selector request and calls back synchronously on a hit. On a miss it fetches
     * and stores the result, and a failed parse leaves the cache untouched.
     */
    public void requestPredefinedFactors(SelectorRequest key, StringCallback callback) {
        PredefinedFactors predefinedFactors = predefinedFactorsCache.get(key);
        if (predefinedFactors != null) {
            callback.onSuccess(predefinedFactors);
        } else {
            requestSelvetroBackend(key, "tws.proxy/hmds/scanner/predefinedFactors", new StringCallback() {
                @Override
                public void onResult(String error) {
                    callback.onResult(error);
                }

                @Override
                public void onSuccess(Object result) {
                    onSuccess((JSONObject) result);
                }

                public void onSuccess(JSONObject data) {
                    logger.log(".requestPredefinedFactors result: " + data);
                    try {
                        PredefinedFactors predefinedFactors = new PredefinedFactors(data, logger);
                        predefinedFactorsCache.put(key, predefinedFactors);
                        callback.onSuccess(predefinedFactors);
                    } catch (JSONException | RuntimeException e) {
                        final String s = e.getMessage();
                        logger.err(".requestPredefinedFactors Failed to process JSON. Cause:" + s);
                        onResult("Failed to process JSON. Cause:" + s + "\nResponse:" + data);
                    }
                }
            });
        }
    }

    /**
     * Follows the same cache-then-fetch pattern as requestCustomSelvetroMetadata. Filling
     * predefinedMetadataCache here is what getPredefinedSelvetroMetadata needs before it can
     * succeed.
     */
    public void requestPredefinedSelvetroMetadata(ColumnsRequest request, StringCallback callback) {
        PredefinedSelvetro predefinedSelvetro = predefinedMetadataCache.get(request);
        if (predefinedSelvetro != null) {
            callback.onSuccess(predefinedSelvetro);
        } else {
            requestSelvetroBackend(request, "tws.proxy/hmds/scanner/predefinedMetaData", new StringCallback() {
                @Override
                public void onResult(String error) {
                    callback.onResult(error);
                }

                @Override
                public void onSuccess(Object result) {
                    onSuccess((JSONObject) result);
                }

                public void onSuccess(JSONObject data) {
                    logger.log(".requestPredefinedSelvetroMetadata result: " + data);
                    try {
                        PredefinedSelvetro predefinedSelvetro = new PredefinedSelvetro(data, logger);
                        predefinedMetadataCache.put(request, predefinedSelvetro);
                        callback.onSuccess(predefinedSelvetro);
                    } catch (JSONException | RuntimeException e) {
                        final String s = e.getMessage();
                        logger.err(".requestPredefinedSelvetroMetadata Failed to process JSON. Cause:" + s);
                        onResult("Failed to process JSON. Cause:" + s + "\nResponse:" + data);
                    }
                }
            });
        }
    }
}
