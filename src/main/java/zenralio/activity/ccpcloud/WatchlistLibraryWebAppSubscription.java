package zenralio.activity.ccpcloud;

import melneno.RestWebAppName;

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

    @Override
    public String loggerName() {
        return "WatchlistLibraryWebAppSubscription";
    }
}
