/*
 * Web-app message naming a watchlist library tab and mode, written into the JSON under a nested
 * "WL" object.
 */
package zenralio.activity.ccpcloud;

import zenralio.shared.ccpcloud.WatchlistToCcpStorageMgr;

import org.json.JSONException;
import org.json.JSONObject;

import melneno.WebAppMessage;

public class WatchlistWebAppMessage extends WebAppMessage {
    /** library tab to open */
    public final WatchlistToCcpStorageMgr.LibraryTab tab;
    /** WebApp mode */
    public final WatchlistLibraryWebAppSubscription.WebAppMode mode;

    /**
     * Creates a message for the given library tab and mode.
     */
    public WatchlistWebAppMessage(WatchlistToCcpStorageMgr.LibraryTab tab, WatchlistLibraryWebAppSubscription.WebAppMode mode) {
        super("1", null);
        this.tab = tab;
        this.mode = mode;
    }

    @Override
    public void fillJson(final JSONObject json) throws JSONException {
        JSONObject wlJson = new JSONObject();
        json.put("WL", wlJson);

        // Every tab other than SYSTEM, including null, is written as "USER".
        wlJson.put("TAB", tab == WatchlistToCcpStorageMgr.LibraryTab.SYSTEM ? "SYSTEM" : "USER");

        // DUAL omits SC; for example, SCANNERS with the SYSTEM tab yields WL = {TAB: "SYSTEM", SC:
        // <SCANNERS communication name>}.
        if (mode != WatchlistLibraryWebAppSubscription.WebAppMode.DUAL) {
            wlJson.put("SC", mode.communicationName());
        }
    }
}
