package zenralio.activity.ccpcloud;

import android.app.Activity;

import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.web.WebAppParams;

/**
 * The library web app opened on its scanners: a picked scanner's result opens as a quotes page.
 */
public class ScannersLibraryWebAppFragment extends WatchlistLibraryWebAppFragment {

    @Override
    public WatchlistLibraryWebAppSubscription newSubscriptionInstance(BaseSubscription.SubscriptionKey key, WebAppParams params) {
        return new ScannersLibraryWebAppSubscription(key);
    }

    /** Back at the library's root closes its screen. */
    public void onFinishWebApp() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }
}
