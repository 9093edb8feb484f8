/*
 * Loads and prefetches company logo images for stock contracts through the image-loader base
 * class. Before a logo request can resolve, requestBaseUrl asks the control layer for image-search
 * links, stores the search endpoint with setBaseUrl and signals onBaseUrlReady. buildUrl then
 * joins that base with a query string that buildLogoUrl makes from a conid, logo type, pixel scale
 * and locale. The public prefetch and load methods drop non-stock contracts and invalid conids
 * before they build that query. One shared loader is kept in an AtomicReference.
 */
package zenralio.shared.logos;

import zenralio.shared.persistent.PersistentSettings;
import zenralio.shared.util.AppContextUtil;
import zenralio.shared.util.BaseUIUtil;
import control.ControlManager;
import control.QuotesRowAdapter;
import core.LogChannel;
import strings.StringUtils;
import http.HttpService;
import imageloader.BaseImageLoader;
import imageloader.ImageFetcher;
import pb.LinkCallback;
import pb.LinkInfo;
import pb.LinkTypes;
import app.contracts2.SecurityType;
import app.android.ServiceLocator;
import utils.KeyboardUtils;
import utils.Logger;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class CompanyLogoLoader extends BaseImageLoader {
    /**
     * Creates the loader through ensureInstance on the first call and returns the stored one after
     * that, so concurrent callers all end up with the single value held in the reference.
     */
    public static CompanyLogoLoader getInstance() {
        return instance.updateAndGet(CompanyLogoLoader::ensureInstance);
    }

    /**
     * Each constant carries the query field prefix returned by type() and the largest size in dp
     * requested for it; MARK_SMALL asks for the "mark" field at up to 64 dp.
     */
    public enum CompanyLogoType {
        MARK_SMALL("mark_small", "mark", 64);
        private final String m_id;
        private final String m_type;
        private final int m_largestSupportedSizeDp;

        CompanyLogoType(String id, String imageType, int lsSize) {
            this.m_id = id;
            this.m_type = imageType;
            this.m_largestSupportedSizeDp = lsSize;
        }

        /**
         * @return Size in dp used for the scale of the requested logo.
         */
        public int largestSupportedSizeDp() {
            return m_largestSupportedSizeDp;
        }

        public String type() {
            return m_type;
        }

    }

    /**
     * Holds the shared loader and stays empty until getInstance first runs.
     */
    public static final AtomicReference<CompanyLogoLoader> instance = new AtomicReference<>();

    public static CompanyLogoLoader ensureInstance(CompanyLogoLoader l) {
        return (l != null) ? l : new CompanyLogoLoader();
    }

    public static String buildLogoUrl(String conid, CompanyLogoType clType, String locale) {
        // The pixel size comes from the type's dp size and is capped at 160, so dense screens
        // never ask for more than 160x160. Example: MARK_SMALL (64 dp), dpToPx returning 192 and
        // locale "en" give a query ending in &fields=mark_en&composite_radius=50&scale=160x160.
        int px = BaseUIUtil.dpToPx(clType.largestSupportedSizeDp());
        px = Math.min(px, 160);
        return "conid=" + StringUtils.toUrlValue(conid) + "&fields=" + clType.type() + "_" + locale + "&composite_radius=50&scale=" + px + "x" + px;
    }

    public static String encodeUrlValue(String url) {
        return KeyboardUtils.encodeUrlValue(url);
    }

    /**
     * All three logger getters return the same logger(); they differ only in which callback path
     * uses them.
     */
    public static LogChannel getInfoLogger(CompanyLogoLoader loader) {
        return loader.logger();
    }

    public static LogChannel getLinksErrorLogger(CompanyLogoLoader loader) {
        return loader.logger();
    }

    /**
     * setSearchUrl and completeLinkRequest pass straight through to setBaseUrl and onBaseUrlReady.
     */
    public static void setSearchUrl(CompanyLogoLoader loader, String url) {
        loader.setBaseUrl(url);
    }

    public static void completeLinkRequest(CompanyLogoLoader loader) {
        loader.onBaseUrlReady();
    }

    public static LogChannel getFailureLogger(CompanyLogoLoader loader) {
        return loader.logger();
    }

    @Override
    public ImageFetcher fetcher() {
        return HttpService.imageFetcher();
    }

    @Override
    public void requestBaseUrl() {
        // Only the IMAGE_SEARCH link type is requested. On failure the error is only logged and
        // onBaseUrlReady is not called, so this request sets no base URL.
        ControlManager.instance().requestLinks(LinkTypes.IMAGE_SEARCH, new LinkCallback() {
            @Override
            public void onFailure(String error) {
                getFailureLogger(CompanyLogoLoader.this).err("requestLinks.failed: " + error);
            }

            @Override
            public void onLinks(Map links) {
                // The whole link map is logged in BaseUIUtil's log form, or as null when the map
                // is empty.
                String s = StringUtils.isEmpty(links) ? null : links.toString();
                if (StringUtils.isNotEmpty(s)) s = BaseUIUtil.toLogString(s);

                getInfoLogger(CompanyLogoLoader.this).log("requestLinks.onLinks OK: " + s);

                List<LinkInfo> arr = (List<LinkInfo>) links.get(LinkTypes.IMAGE_SEARCH.key());
                // If the response has no list under the image-search key, the method returns
                // before onBaseUrlReady.
                if (arr == null) {
                    getLinksErrorLogger(CompanyLogoLoader.this).err(".onLinks. Link data was not found in response");
                    return;
                }

                for (LinkInfo al : arr) {
                    String likeId = al.linkType();
                    if (LinkTypes.IMAGE_SEARCH.key().equals(likeId)) {
                        // With link proxying enabled, the endpoint is the link's own base URL plus
                        // the image-search path; otherwise a fixed endpoint is used. If several
                        // entries match, the last one's URL is the one kept.
                        String baseUrl = PersistentSettings.instance.isLinkProxyEnabled() ? (al.baseUrl() + "tws.proxy/benzinga/v2/image/search") : "https://api.broker.example/tws.proxy/benzinga/v2/image/search";
                        setSearchUrl(CompanyLogoLoader.this, baseUrl);
                    }
                }

                // Runs after the whole list is scanned, even when no entry matched and no URL was
                // set.
                completeLinkRequest(CompanyLogoLoader.this);
            }
        });
    }

    @Override
    public String loaderName() {
        return "CompanyLogoLoader";
    }

    @Override
    public String buildUrl(String arg) {
        // The base class builds the base part from an empty argument and arg is appended after
        // '?', so arg must be a query string like the one buildLogoUrl returns.
        return super.buildUrl("") + "?" + arg;
    }

    public void prefetchLogoForConid(Integer conid, CompanyLogoType clType, String locale) {
        // Invalid conids are skipped silently: nothing is prefetched and nothing is reported.
        if (!Logger.isInvalidInt(conid)) {
            String url = buildLogoUrl(conid.toString(), clType, locale);
            prefetch(url);
        }
    }

    /** The same for a contract of a list (a stock's logo, by its conid). */
    public void prefetchLogoForContract(contract.ContractDetailsBuilder contract, CompanyLogoType clType) {
        if (contract != null && SecurityType.isStock(SecurityType.fromCode(contract.code()))) {
            prefetchLogoForConid(contract.conidEx().conid(), clType, getLocaleTag());
        }
    }

    public void prefetchLogoForContract(QuotesRowAdapter adapter, CompanyLogoType clType) {
        // Only stocks are prefetched, and adapter.contract() is read only after the null and stock
        // checks pass.
        if (adapter != null && SecurityType.isStock(adapter.secType())) {
            String locale = getLocaleTag();
            prefetchLogoForConid(adapter.contract().conid(), clType, locale);
        }

    }

    public void loadLogoForConid(Integer conid, CompanyLogoType clType, int flags, LoadCallback callback) {
        if (!Logger.isInvalidInt(conid)) {
            String locale = getLocaleTag();
            String url = buildLogoUrl(conid.toString(), clType, locale);
            load(url, flags, callback);

        } else {
            // For an invalid conid the callback gets null at once, so callers must handle a null
            // result and must pass a non-null callback.
            callback.onResult(null);
        }

    }

    public void loadLogoForContract(QuotesRowAdapter adapter, CompanyLogoType clType, int flags, LoadCallback callback) {
        // The checks run in order, so secType and contract() are never touched when adapter is
        // null; if any check fails, the callback gets null and no request is made.
        if (adapter == null || !SecurityType.isStock(adapter.secType()) || StringUtils.isUnset(adapter.contract().conid())) {
            callback.onResult(null);
            return;
        }

        String locale = getLocaleTag();
        String url = buildLogoUrl(Integer.toString(adapter.contract().conid()), clType, locale);
        load(url, flags, callback);

    }

    public final String getLocaleTag() {
        // The locale is read from the platform on every call, so later requests follow a change of
        // locale.
        return AppContextUtil.localeTag(ServiceLocator.getPlatform().locale());
    }
}
