/*
 * Pull-to-refresh controller with a banner for sort refreshes. A pull only marks a refresh as
 * pending. finishRefresh re-enables swiping and stops refreshing; when the persisted banner
 * setting is on and a refresh was pending, it also shows a sorted message. A timer resets that
 * message 2000 ms later on the UI thread, turning the banner setting off and restoring the
 * pull-down text.
 */
package zenralio.activity.portfolio;

import android.app.Activity;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import zenralio.app.R;
import zenralio.shared.persistent.PersistentSettings;
import zenralio.shared.ui.table.OneWayScrollPaceableRecyclerView;

import refresh.PullToRefreshController;

import app.resources.AndroidResources;

import utils.TimerThread;

public abstract class SortRefreshController extends PullToRefreshController {

  public String bannerText;
  public boolean refreshRequested;
  public boolean pendingRefresh;

  public SortRefreshController(OneWayScrollPaceableRecyclerView recyclerView,
      SwipeRefreshLayout swipeRefreshLayout) {
    super(recyclerView, swipeRefreshLayout);

    bannerText = AndroidResources.getString(R.string.PULL_DOWN_TO_REFRESH_SORT);
  }

  @Override
  public void onRefreshRequested() {
    pendingRefresh = true;
  }

  public abstract Activity getActivity();

  public String getBannerText() {
    return bannerText;
  }

  public final void resetBanner() {
    // Skipped when no activity is attached, which leaves both the banner text and the preference
    // unchanged.
    if (getActivity() != null) {
      clearRefreshPreference();
      bannerText = AndroidResources.getString(R.string.PULL_DOWN_TO_REFRESH_SORT);
    }
  }

  public final void resetBannerOnUiThread() {
    if (getActivity() != null) {
      getActivity().runOnUiThread(this::resetBanner);
    }
  }

  public void clearRefreshPreference() {
    PersistentSettings.instance.setSortRefreshBannerEnabled(false);
    invalidateBanner();
  }

  public void finishRefresh() {
    // Set before the check, so the first finished refresh already counts. pendingRefresh is
    // cleared at the end, so the sorted message shows at most once per pull.
    refreshRequested = true;
    setSwipeEnabled(true);

    if (isSortRefreshed() && pendingRefresh) {
      bannerText = AndroidResources.getString(R.string.SORT_REFRESHED);
      invalidateBanner();
      TimerThread.scheduleOnce("hide banner", 2000L, this::resetBannerOnUiThread);
    }

    stopRefreshing();

    pendingRefresh = false;
  }

  public boolean isSortRefreshed() {
    return refreshRequested && PersistentSettings.instance.isSortRefreshBannerEnabled();
  }
}
