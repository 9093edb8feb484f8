package zenralio.activity.ccpcloud;

import android.content.Context;
import android.content.Intent;

import zenralio.activity.base.BaseSingleFragmentActivity;
import zenralio.activity.melneno.WebDrivenFragment;
import zenralio.shared.ccpcloud.WatchlistToCcpStorageMgr;
import zenralio.shared.web.WebAppParams;

/**
 * The screen of the cloud-stored watchlist library (the watchlist menu's "Manage watchlists").
 */
public class WatchlistLibraryWebAppActivity extends BaseSingleFragmentActivity<WatchlistLibraryWebAppFragment> {

    public static final String EXTRA_MODE = "zenralio.activity.ccpcloud.open_mode";
    public static final String EXTRA_TAB = "zenralio.activity.ccpcloud.library_tab";
    /** What the library lists; SCANNERS opens it on the scanners (ScannersLibraryWebAppFragment). */
    public static final String EXTRA_WEBAPP_MODE = "zenralio.activity.ccpcloud.webapp_mode";

    /** The intent that opens the library on the tab, opened from the given place. */
    public static Intent createIntent(Context context, WatchlistLibraryWebAppSubscription.ScreenOpenMode mode,
                                      WatchlistToCcpStorageMgr.LibraryTab tab) {
        return new Intent(context, WatchlistLibraryWebAppActivity.class)
                .putExtra(EXTRA_MODE, mode)
                .putExtra(EXTRA_TAB, tab);
    }

    @Override
    public WatchlistLibraryWebAppFragment createFragment() {
        WatchlistLibraryWebAppFragment fragment = getIntent().getSerializableExtra(EXTRA_WEBAPP_MODE) == WatchlistLibraryWebAppSubscription.WebAppMode.SCANNERS
                ? new ScannersLibraryWebAppFragment() : new WatchlistLibraryWebAppFragment();
        android.os.Bundle args = getIntent().getExtras() != null ? new android.os.Bundle(getIntent().getExtras()) : new android.os.Bundle();
        if (!args.containsKey(WebDrivenFragment.WEBAPP_INIT_DATA)) {
            args.putParcelable(WebDrivenFragment.WEBAPP_INIT_DATA, new WebAppParams());
        }
        fragment.setArguments(args);
        return fragment;
    }
}
