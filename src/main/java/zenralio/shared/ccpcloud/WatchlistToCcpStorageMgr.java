package zenralio.shared.ccpcloud;


import java.util.ArrayList;
import java.util.List;

import app.brarovia.FieldTags;

import control.AppConfig;

import messages.ApiError;
import messages.MessageType;

import quotes.QuoteManager;

import strings.StringUtils;

import utils.Logger;

import zenralio.shared.activity.quotes.QuotePageType;
import zenralio.shared.persistent.PersistentQuotePage;

/**
 * Keeps the user's watchlist pages in the server's storage. Each request is one "WL" message:
 * TEXT says what to do ("get", "save" or "delete"), DATA carries pages in the saved-page form
 * (PersistentQuotePage.serialize). The reply carries the user's pages as the server now holds
 * them.
 */
public class WatchlistToCcpStorageMgr {

    public static final String MESSAGE_TYPE = "WL";

    /** Whether pages are kept in the server's storage. */
    public static boolean enabled = true;

    /** The tabs of the watchlist library screen: the user's lists, or the lists the server offers. */
    public enum LibraryTab {
        USER,
        SYSTEM
    }

    public interface Callback {
        void onSuccess();

        void onFailure();
    }

    /** The user's pages whose id or name is idOrName. */
    public static List<PersistentQuotePage> findPages(String idOrName) {
        List<PersistentQuotePage> result = new ArrayList<>();
        for (PersistentQuotePage page : QuoteManager.instance().quotePages()) {
            if (StringUtils.equals(page.getId(), idOrName) || StringUtils.equals(page.getName(), idOrName)) {
                result.add(page);
            }
        }
        return result;
    }

    /** Asks for the user's stored pages; with no pages kept on this device they become its pages. */
    public static void fetchWatchlists(Runnable done) {
        send("get", null, new AppConfig.MessageHandler() {
            @Override
            public void onMessage(ApiError reply) {
                List<PersistentQuotePage> pages = PersistentQuotePage.parse(reply.getPayload());
                if (QuoteManager.instance().quotePages().isEmpty() && !pages.isEmpty()) {
                    QuoteManager.instance().setPages(pages);
                }
                if (done != null) {
                    QuoteManager.instance().post(done);
                }
            }

            @Override
            public void onFailure(String reason) {
                Logger.warning("WatchlistToCcpStorageMgr.fetchWatchlists failed: " + reason);
                if (done != null) {
                    QuoteManager.instance().post(done);
                }
            }
        });
    }

    /** Stores the pages, then runs done on the main thread (also when storing failed). */
    public static void syncWatchlists(List<PersistentQuotePage> pages, Runnable done) {
        QuoteManager.instance().refreshing();
        send("save", pages, new AppConfig.MessageHandler() {
            @Override
            public void onMessage(ApiError reply) {
                finish(done);
            }

            @Override
            public void onFailure(String reason) {
                Logger.warning("WatchlistToCcpStorageMgr.syncWatchlists failed: " + reason);
                finish(done);
            }
        });
    }

    private static void finish(Runnable done) {
        if (done != null) {
            QuoteManager.instance().post(done);
        }
        QuoteManager.instance().refreshed();
    }

    public static void updateWatchlists(List<PersistentQuotePage> pages, Runnable done) {
        syncWatchlists(pages, done);
    }

    public static void uploadWatchlists(List pages, boolean saveOnUpgrade) {
        send("save", pages, null);
    }

    public static void uploadScanners(List pages) {
        send("save", pages, null);
    }

    public static void deleteWatchlists(List pages) {
        send("delete", pages, null);
    }

    public static void deleteScanners(List pages) {
        send("delete", pages, null);
    }

    /**
     * Adds a new, empty watchlist page called name to the user's pages and stores it; the callback
     * hears the server's answer (onSuccess) or the reason it failed (onResult).
     */
    public static void createWatchlist(String name, utils.StringCallback<Object> callback) {
        addPage(new PersistentQuotePage(new quotemodel.QuotesModel(name, false, QuoteManager.defaultSource)), null, callback);
    }

    /**
     * Adds the scanner to the user's watchlist screen: a scanner page called name (read-only when
     * the scanner is), stored like the other pages; the callback hears the name or why it failed.
     */
    public static void addSymbolsToWatchlist(String scannerId, String name, boolean readOnly, utils.StringCallback callback) {
        addPage(new PersistentQuotePage(scannerId, name, QuotePageType.SCANNER, readOnly, null), name, callback);
    }

    /**
     * Stores the new page and adds it to the user's pages (the watchlist screen shows them again);
     * the callback hears result, or the server's answer when result is null (onSuccess), or the
     * reason it failed (onResult).
     */
    @SuppressWarnings("unchecked")
    public static void addPage(PersistentQuotePage page, Object result, utils.StringCallback callback) {
        send("save", java.util.Collections.singletonList(page), new AppConfig.MessageHandler() {
            @Override
            public void onMessage(ApiError reply) {
                List<PersistentQuotePage> pages = QuoteManager.instance().quotePages();
                pages.add(page);
                QuoteManager.instance().setPages(pages);
                zenralio.activity.quotes.QuotesSubscription quotes = app.bridge.SubscriptionManager.getQuotesManager();
                QuoteManager.instance().post(() -> {
                    if (quotes != null) {
                        quotes.refresh(true);
                    }
                    callback.onSuccess(result != null ? result : reply);
                });
            }

            @Override
            public void onFailure(String reason) {
                QuoteManager.instance().post(() -> callback.onResult(reason));
            }
        });
    }

    /** Stores all of the user's pages; the callback hears whether the server took them. */
    public static void saveWithCallback(Callback callback) {
        send("save", QuoteManager.instance().quotePages(), new AppConfig.MessageHandler() {
            @Override
            public void onMessage(ApiError reply) {
                callback.onSuccess();
            }

            @Override
            public void onFailure(String reason) {
                callback.onFailure();
            }
        });
    }

    private static void send(String action, List pages, AppConfig.MessageHandler handler) {
        MessageType request = new MessageType(MESSAGE_TYPE);
        request.put(FieldTags.TEXT, action);
        if (pages != null) {
            List<PersistentQuotePage> saved = new ArrayList<>();
            for (Object page : pages) {
                if (page instanceof PersistentQuotePage) {
                    saved.add((PersistentQuotePage) page);
                }
            }
            request.put(FieldTags.DATA, PersistentQuotePage.serialize(saved));
        }
        AppConfig config = AppConfig.instance();
        if (config == null || config.sendRequest(request, handler) == null) {
            if (handler != null) {
                handler.onFailure("not connected");
            }
        }
    }
}
