package zenralio.activity.ccpcloud;

import melneno.RestWebAppName;

import org.json.JSONException;
import org.json.JSONObject;

import scanners.ResultMessage;

import zenralio.activity.melneno.restapiwebapp.RestWebAppLoader;
import zenralio.activity.melneno.restapiwebapp.RestWebAppSubscription;
import zenralio.activity.melneno.restapiwebapp.RestWebAppUrlLogic;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.ccpcloud.WatchlistToCcpStorageMgr;
import zenralio.shared.web.WebAppParams;

/**
 * The cloud-stored watchlist (and scanner) library web app: the page of the WATCHLIST_LIBRARY
 * link, opened on the user's or the system's library tab.
 */
public class WatchlistLibraryWebAppSubscription extends RestWebAppSubscription {

    /** Where the library was opened from. */
    public enum ScreenOpenMode {
        FROM_MONITOR,
        FROM_MENU
    }

    /** What the library lists: watchlists, scanners, or both (DUAL sends no mode). */
    public enum WebAppMode {
        WATCHLISTS("WL"),
        SCANNERS("SC"),
        DUAL(null);

        private final String m_communicationName;

        WebAppMode(String communicationName) {
            m_communicationName = communicationName;
        }

        public String communicationName() {
            return m_communicationName;
        }
    }

    public WatchlistToCcpStorageMgr.LibraryTab libraryTab = WatchlistToCcpStorageMgr.LibraryTab.USER;
    public ScreenOpenMode openMode = ScreenOpenMode.FROM_MONITOR;
    /** Set when the library page must be loaded again (e.g. after a reset). */
    public boolean reloadRequired;

    public WatchlistLibraryWebAppSubscription(BaseSubscription.SubscriptionKey key) {
        this(key, new WebAppParams());
    }

    public WatchlistLibraryWebAppSubscription(BaseSubscription.SubscriptionKey key, WebAppParams initData) {
        super(key, initData);
    }

    /** The message that tells the library page its tab and what it lists (here: watchlists). */
    public melneno.WebAppMessage createLibraryMessage() {
        return new WatchlistWebAppMessage(libraryTab, WebAppMode.WATCHLISTS);
    }

    @Override
    public RestWebAppUrlLogic createUrlLogic() {
        return new RestWebAppLoader(this, RestWebAppName.WATCHLIST_LIBRARY);
    }

    /** The page sent an item's result ("result"): it is acted on as createResultAction says. */
    @Override
    public String preProcessCustomSentData(JSONObject message, String action) throws JSONException {
        if ("result".equals(action)) {
            JSONObject data = message.optJSONObject("data");
            BaseOpenState resultAction = createResultAction(new ResultMessage(data != null ? data : new JSONObject()));
            if (resultAction != null) {
                resultAction.start();
            }
            return null;
        }
        return super.preProcessCustomSentData(message, action);
    }

    /** What to do with a result the page sent: the chosen list opens as a quotes page, as a scanner's result does. */
    public BaseOpenState createResultAction(ResultMessage result) {
        return new BaseOpenState() {
            @Override
            public void onActivity(android.app.Activity activity) {
                android.content.Intent intent = zenralio.activity.quotes.QuotesFromScannerActivity.createStartIntent(activity, result, true);
                if (intent != null) {
                    activity.startActivityForResult(intent, zenralio.shared.util.ResultCodes.QUOTES_FROM_SCANNER);
                }
                complete();
            }
        };
    }

    /** Shows a message on the library's screen; closeScreen closes the screen once it is dismissed. */
    public void showMessage(String message, boolean closeScreen) {
        new MessageDialogHost().showMessage(message, closeScreen ? (Runnable) this::closeWebApp : null);
    }

    /** A request the library asks to be passed to the page (mode: what it lists). */
    public void submitWebAppRequest(String jsonValue, String mode, boolean includeHeaders, String returnDestination) {
        sendWebAppRequest(jsonValue, includeHeaders, returnDestination);
    }

    /** Sends the page the request, with where its answer goes. */
    public void sendWebAppRequest(String jsonValue, boolean includeHeaders, String returnDestination) {
        try {
            sendToWebApp(new JSONObject().put("action", "request")
                    .put("data", new JSONObject().put("request", jsonValue).put("headers", includeHeaders).put("return", returnDestination)).toString());
        } catch (JSONException e) {
            logger().err(".sendWebAppRequest", e);
        }
    }

    @Override
    public String loggerName() {
        return "WatchlistLibraryWebAppSubscription";
    }
}
